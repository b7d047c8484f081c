package com.veltania.birdseye.receiver;

import android.os.Bundle;

/**
 * Interface Receiver created to use communication between Activity and IntentService
 */
public interface Receiver {

    /**
     * Called with the code and bundle a service sends back.
     */
    public void onResultReceived(int resultCode, Bundle resultData);
}
