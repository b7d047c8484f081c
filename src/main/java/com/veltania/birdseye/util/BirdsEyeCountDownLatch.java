/*
 * A CountDownLatch that logs its starting count and the count before each countDown, and otherwise
 * behaves as the standard latch.
 */
package com.veltania.birdseye.util;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class BirdsEyeCountDownLatch extends CountDownLatch {

    private static final String TAG = "CountDownLatch";

    public BirdsEyeCountDownLatch(int count) {
        super(count);
        Log.d(TAG, "Latch Set to #" + count);
    }

    @Override
    public void countDown() {
        // This logs before decrementing, so a latch at 3 logs "Down from 3".
        Log.d(TAG, "Latch Count Down: Down from " + super.getCount());
        super.countDown();
    }
}
