/*
 * Contract for a view that follows a ViewPager's page changes. It can be bound to a pager,
 * optionally with a start page, and refreshed when the pager's data changes.
 */
package com.veltania.birdseye.customviews;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    public abstract void setViewPager(ViewPager view, int initialPosition);
    public abstract void setCurrentItem(int item);

    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public abstract void notifyDataSetChanged();
}
