package com.brasaren.fiveseven.net.http;

import org.xmlpull.v1.XmlPullParser;

/**
 * The parser is handed over reading the whole reply, which is read before the connection closes.
 */
public class SGXmlResponseListener extends SGHttpResponseListener {

	public void onSuccess(XmlPullParser object) {
	}

	
	public void sendSuccessMessage(int statusCode, XmlPullParser object) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[] {statusCode, object }));
	}
	
	public void sendSuccessMessage(XmlPullParser object) {
		sendMessage(obtainMessage(SGHttpClient.SUCCESS_MESSAGE, new Object[] {object }));
	}

}
