/*
 * Delivers a parsed JSON object to a success callback and, when built with a Context, shows
 * failures as a toast. The one-argument send method takes the status from the body's "Status"
 * field, or 0 when it is missing, so onSuccess gets the server's own status, not the HTTP code.
 */
package com.brasaren.fiveseven.net.http;

import android.content.Context;

import com.brasaren.fiveseven.utils.log.SGToast;

import org.json.JSONObject;

public class SGJsonResponselistener extends SGHttpResponseListener {
	private Context mContext;
	public SGJsonResponselistener(Context context){
		mContext = context;
	}
	public Context getContext() {
		return mContext;
	}
	public void onSuccess(int statusCode,JSONObject content){
		if(statusCode != 1 && mContext != null){
		}
	}
	public void sendSuccessMessage(int statusCode, JSONObject content) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[] {statusCode, content }));
	}
	
	public void sendSuccessMessage(JSONObject content) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[] {content.optInt("Status", 0), content }));
	}

	@Override
	public void onFailure(int statusCode, String content, Throwable error) {
		super.onFailure(statusCode, content, error);
		if(mContext != null){
			// The toast shows the exception's message, not the content text passed with it.
			SGToast.show(error.getMessage(), mContext);
		}
	}
}
