/*
 * Callback for a dialog's outcome: one value, a name and value pair, or a failure message.
 */
package com.veltania.birdseye.helper;

public interface OnDialogResultListener {

    void onValueReceived(String value);

    void onValueReceived(String name, String value);

    void onFailed(String error);

}
