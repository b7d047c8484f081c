/*
 * Draws one circle per page of an attached ViewPager. Attaching makes this view the pager's
 * page-change listener: it records the selected page and forwards every event to the optional
 * listener given to setOnPageChangeListener. The page count is read from the pager's adapter on
 * each measure and draw, so notifyDataSetChanged must be called after that count changes for the
 * row to be resized. onMeasure and onDraw share the same geometry: circles of radius r with
 * centres 3r apart.
 */
package com.veltania.birdseye.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles under a ViewPager, one per page. The current page's circle is filled and the
 * others are drawn as outlines. Sizes are fixed in dp and colours are set in code, so the view has
 * no custom XML attributes.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final float RADIUS_DP = 4f;
    private static final float STROKE_WIDTH_DP = 1f;

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels, for example 4dp at density 2.0 gives 8px.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled circle; it follows the pager through onPageSelected and setCurrentItem.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(STROKE_WIDTH_DP * density);
        mPaintStroke.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.GRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener the pager already had, so other code should listen through
        // setOnPageChangeListener here.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // Layout is requested because the new pager may have a different page count, which changes
        // the measured width.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager to have been called first, since mViewPager is used directly.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so the filled circle moves to the new page before the event is passed on.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Number of pages in the pager's adapter, 0 before a pager with an adapter is set.
     */
    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circles are 2 radii wide with 1 radius of space between them.
        final int count = getPageCount();
        final float stroke = mPaintStroke.getStrokeWidth();
        // Stroke width is added because the outline reaches half a stroke past the circle on each
        // side, plus one pixel for truncation. For example, 3 pages, r = 8px, stroke 2px and no
        // padding give 48 + 16 + 2 + 1 = 67px wide and 16 + 2 + 1 = 19px high; resolveSize then
        // applies the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + stroke + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        // With no pager or adapter, or an empty adapter, nothing is drawn.
        if (count == 0) {
            return;
        }
        // The row is centred in the space left inside the padding.
        final float spacing = 3 * mRadius;
        final float rowWidth = count * 2 * mRadius + (count - 1) * mRadius;
        final int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 3 pages with r = 8px give a row 64px wide; in a view 100px wide without
        // padding, startX is (100 - 64) / 2 + 8 = 26, so centres sit at 26, 50 and 74.
        final float startX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
        final float centerY = getPaddingTop() + innerHeight / 2f;

        for (int i = 0; i < count; i++) {
            float cx = startX + i * spacing;
            // The current circle is filled first and outlined below; if mCurrentPage is outside 0
            // to count - 1, no circle is filled.
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, centerY, mRadius, mPaintFill);
            }
            canvas.drawCircle(cx, centerY, mRadius, mPaintStroke);
        }
    }
}
