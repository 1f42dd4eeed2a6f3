package com.brasaren.fiveseven.net.http;

import android.os.Handler;
import android.os.Message;

/**
 * Base of every response listener. SGHttpClient's worker thread sends messages through the
 * Handler set here; its ResponderHandler reads them back on the Handler's looper and calls the
 * hooks below. Failure payloads are {code, text, error}, progress payloads {written, total}.
 */
public class SGHttpResponseListener {
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public Message obtainMessage(int what, Object obj) {
        return Message.obtain(handler, what, obj);
    }

    public void sendStartMessage() {
        sendMessage(obtainMessage(SGHttpClient.START_MESSAGE, null));
    }

    public void sendFinishMessage() {
        sendMessage(obtainMessage(SGHttpClient.FINISH_MESSAGE, null));
    }

    public void sendFailureMessage(int statusCode, String content, Throwable error) {
        sendMessage(obtainMessage(SGHttpClient.FAILURE_MESSAGE, new Object[]{statusCode, content, error}));
    }

    public void sendProgressMessage(int bytesWritten, int totalSize) {
        sendMessage(obtainMessage(SGHttpClient.PROGRESS_MESSAGE, new Object[]{bytesWritten, totalSize}));
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onFailure(int statusCode, String content, Throwable error) {
    }

    public void onProgress(int bytesWritten, int totalSize) {
    }

    public void onRetry() {
    }
}
