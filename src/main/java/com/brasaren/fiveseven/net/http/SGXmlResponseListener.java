package com.brasaren.fiveseven.net.http;

import org.xmlpull.v1.XmlPullParser;

/**
 * The parser is handed over while it still reads the live stream. By the time onSuccess runs, the
 * connection may already be closed.
 */
public class SGXmlResponseListener extends SGHttpResponseListener {

	public void onSuccess(XmlPullParser object) {
	}

	
	public void sendSuccessMessage(int statusCode, XmlPullParser object) {
		sendMessage(obtainMessage(0, new Object[] {statusCode, object }));
	}
	
	public void sendSuccessMessage(XmlPullParser object) {
		sendMessage(obtainMessage(0, new Object[] {object }));
	}

}
