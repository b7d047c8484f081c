/*
 * Bridges DownloadService results to whichever Receiver is currently set, forwarding each result
 * code and Bundle unchanged through onReceiveResult.
 */
package com.veltania.birdseye.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver handed to DownloadService. Results the service sends are passed on to the
 * Receiver set with setReceiver, on the handler's thread.
 */
public class DownloadReceiver extends ResultReceiver {

    /**
     * Can be replaced or set to null at any time; each result goes to whatever is set when it
     * arrives.
     */
    private Receiver mReceiver;

    /**
     * With a null handler, ResultReceiver runs onReceiveResult directly on the sending thread
     * instead of posting it.
     */
    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive before a receiver is set are dropped.
        if (mReceiver != null) {
            mReceiver.onResultReceived(resultCode, resultData);
        }
    }
}
