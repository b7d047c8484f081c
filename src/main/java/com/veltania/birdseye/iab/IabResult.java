/*
 * Pairs a billing response code with a log message; isSuccess compares the code against
 * IabHelper's OK constant, and every other code, positive or negative, counts as a failure.
 */
package com.veltania.birdseye.iab;

/**
 * Outcome of a billing operation: a billing v3 response code (0 is success) or one of IabHelper's
 * own negative codes, with a message for the log.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // With response 0 and message "OK" this gives "IabResult: 0 (OK)".
        return "IabResult: " + mResponse + " (" + mMessage + ")";
    }
}
