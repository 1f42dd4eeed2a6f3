package com.brasaren.fiveseven.net.http;

/**
 * Its success payload is a raw byte array. SGHttpClient sends it with the status code, because the
 * handler only delivers arrays of length 2 or more.
 */
public class SGBinaryHttpResponseListener extends SGHttpResponseListener {

    public void onSuccess(int statusCode, byte[] content) {
    }

    public void sendSuccessMessage(int statusCode, byte[] content) {
        sendMessage(obtainMessage(0, new Object[]{statusCode, content}));
    }

    public void sendSuccessMessage(byte[] content) {
        sendMessage(obtainMessage(0, new Object[]{content}));
    }
}
