/*
 * Posts string results either with a status code or alone; the payload's length decides which
 * onSuccess overload the handler calls, and both do nothing by default.
 */
package com.brasaren.fiveseven.net.http;

public class SGStringHttpResponseListener extends SGHttpResponseListener {

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void sendSuccessMessage(int statusCode, String content) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[] { statusCode,
				content }));
	}

	public void sendSuccessMessage(String content) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE,
				new Object[] { content }));
	}

}
