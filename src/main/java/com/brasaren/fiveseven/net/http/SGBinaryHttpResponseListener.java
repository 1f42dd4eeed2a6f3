package com.brasaren.fiveseven.net.http;

import java.net.HttpURLConnection;

/**
 * Its success payload is a raw byte array, always sent with a status code, because the handler
 * only delivers arrays of length 2 or more; without one, the code is 200.
 */
public class SGBinaryHttpResponseListener extends SGHttpResponseListener {

    public void onSuccess(int statusCode, byte[] content) {
    }

    public void sendSuccessMessage(int statusCode, byte[] content) {
        sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[]{statusCode, content}));
    }

    public void sendSuccessMessage(byte[] content) {
        sendSuccessMessage(HttpURLConnection.HTTP_OK, content);
    }
}
