package com.brasaren.fiveseven.net.http;

import java.io.File;

/**
 * Listener of a download: SGHttpClient streams the body into getFile(), which it sets from the
 * URL when none is set, and reports progress on the way.
 */
public class SGFileResponseListener extends SGHttpResponseListener {
    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(String path) {
        file = new File(path);
    }

    public void onSuccess() {
    }

    public void sendSuccessMessage(int statusCode) {
        sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[]{statusCode}));
    }

    public void sendFailureMessage(int statusCode, Throwable error) {
        sendFailureMessage(statusCode, error.getMessage(), error);
    }
}
