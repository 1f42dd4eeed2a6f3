/*
 * Runs GET and POST requests on a shared executor and reports the results through listener
 * callbacks. get and post attach a ResponderHandler to the listener, clear the cancel flag and
 * submit doGet or doPost. Those send a start message, set up the connection with cookies from the
 * WebView CookieManager and, on status 200, read the body in the form the listener's type asks
 * for: string, JSON object, file, byte array or XML parser. Other codes and exceptions become
 * failure messages, and a finish message goes last. The handler turns each message into the
 * matching callback on the thread that started the request.
 */
package com.brasaren.fiveseven.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brasaren.fiveseven.global.SGException;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.net.task.SGTaskPool;
import com.brasaren.fiveseven.utils.FileUtil;
import com.brasaren.fiveseven.utils.SGLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SGHttpClient {
	/**
	 * These are the Message.what values that the listeners' send methods post and that
	 * ResponderHandler switches on; FAILURE_MESSAGE also serves as the status code inside failure
	 * payloads.
	 */
	protected final static int SUCCESS_MESSAGE = 0;
	protected final static int FAILURE_MESSAGE = 1;
	protected final static int START_MESSAGE = 2;
	protected final static int FINISH_MESSAGE = 3;
	protected final static int PROGRESS_MESSAGE = 4;
	protected final static int RETRY_MESSAGE = 5;

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	/**
	 * Ten seconds, used by initConnection as both the connect and the read timeout.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_MAX_RETRIES = 5;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	/**
	 * Chunk size for getData's reads; writeFile uses its own 1024-byte buffer.
	 */
	private static final int BUFFER_SIZE = 1024;

	private static final String TAG = "SGHttpClient";

	private int timeout = DEFAULT_SOCKET_TIMEOUT;
	/**
	 * Read only when get or post builds a handler, so setLodingVisable affects later requests
	 * only.
	 */
	private boolean isVisableLoading = true;
	/**
	 * Set by cancel() from another thread and read by the download loop; each new request clears it.
	 */
	private volatile boolean isCancelled = false;
	/**
	 * Static, so every client shares it, and each constructor call reassigns it from SGTaskPool.
	 */
	private static ExecutorService executorService = null;

	public SGHttpClient() {
		executorService = SGTaskPool.getExecutorService();
	}
	

	/**
	 * The short overloads pass null params: no query string for GET and no body for POST.
	 */
	public void get(String url, SGHttpResponseListener responseListener) {
		get(url, null, responseListener);
	}

	public void post(String url, SGHttpResponseListener responseListener) {
		post(url, null, responseListener);
	}

	public void get(final String url, final SGRequestParams params,
			final SGHttpResponseListener responseListener) {


		// ResponderHandler uses the no-argument Handler constructor, so it binds to the calling
		// thread's Looper; that thread must have one, and every callback runs there.
		responseListener
				.setHandler(new ResponderHandler(responseListener,isVisableLoading));
		// Cleared per request, so a later get or post on the same client also clears a cancel
		// still pending for an earlier download.
		isCancelled = false;

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// doGet catches Exception itself, so this only sees failures raised from its
				// finally block.
				try {
					doGet(url, params, responseListener);
				} catch (Exception e) {
					
					responseListener.sendFailureMessage(FAILURE_MESSAGE,
							"网络连接异常", e);
				}
			}

		});
	}

	public void post(final String url, final SGRequestParams params,
			final SGHttpResponseListener responseListener){

		responseListener
				.setHandler(new ResponderHandler(responseListener,isVisableLoading));
		isCancelled = false;

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					doPost(url, params, responseListener);
				} catch (Exception e) {
					responseListener.sendFailureMessage(FAILURE_MESSAGE,
							"网络连接异常", e);
				}
			}

		});
	}

	private void doGet(String url, SGRequestParams params,
			SGHttpResponseListener responseListener) {
		HttpURLConnection urlConn = null;
		try {
			responseListener.sendStartMessage();

			if (params != null) {
				// The params text is appended with no separator added, so any "?" or "&" must come
				// from the url or from params.toString.
				url = url + params.toString("GET");
			}
			SGLog.d(url);
			URL serviceUrl = new URL(url);
			urlConn = (HttpURLConnection) serviceUrl.openConnection();
			// Request properties must be set before connect(), since HttpURLConnection rejects
			// them once connected.
			initConnection(urlConn, "GET");
			urlConn.connect();
			// Cookies are stored before the status check, so a non-200 reply can still set them.
			saveCookie(urlConn);
			int statusCode = urlConn.getResponseCode();
			// Only 200 counts as success; every other code, including other 2xx codes, goes to the
			// failure branch.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// The listener's runtime type decides how the body is decoded; a listener of none
				// of these types receives only start and finish.
				if (responseListener instanceof SGStringHttpResponseListener) {
					// new String uses the platform default charset, and the code sent is
					// SUCCESS_MESSAGE (0), not the HTTP status.
					byte[] result = getData(urlConn);
					((SGStringHttpResponseListener) responseListener)
							.sendSuccessMessage(SUCCESS_MESSAGE, new String(
									result));
				} else if (responseListener instanceof SGJsonResponselistener) {
					byte[] result = getData(urlConn);
					// A body that is not a JSON object throws JSONException, which the catch below
					// reports as a failure.
					JSONObject jsonResult = new JSONObject(new String(result));
					SGLog.d("result===>", jsonResult);
					((SGJsonResponselistener) responseListener)
							.sendSuccessMessage(jsonResult);
				} else if (responseListener instanceof SGFileResponseListener) {

					// writeFile sends its own success or failure, including when a cancel stops
					// the loop early.
					writeFile(url, urlConn, (SGFileResponseListener) responseListener);

				}else if(responseListener instanceof SGBinaryHttpResponseListener){
					byte[] result = getData(urlConn);
					((SGBinaryHttpResponseListener)responseListener).sendSuccessMessage(statusCode, result);
				}else if(responseListener instanceof SGXmlResponseListener){
					XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                    parser.setInput(new ByteArrayInputStream(getData(urlConn)), "UTF-8"); // 设置输入流 并指明编码方式
                    ((SGXmlResponseListener)responseListener).sendSuccessMessage(parser);
				}
			} else {

				// The failure carries a fixed message and the FAILURE_MESSAGE code, not the real
				// HTTP status.
				responseListener.sendFailureMessage(FAILURE_MESSAGE,
						"连接失败",
						new SGException("请确认网址或网络是否开启.请重新登录"));
			}
		} catch (Exception e) {
			// Malformed URLs, I/O errors and JSON errors all end here, wrapped in SGException.
			e.printStackTrace();
			responseListener.sendFailureMessage(FAILURE_MESSAGE, "连接失败",
					new SGException(e));
		} finally {

			// Sent in finally after any result message, so onFinish runs after onSuccess or
			// onFailure on the handler's thread.
			responseListener.sendFinishMessage();

			if (urlConn != null) {
				urlConn.disconnect();
				urlConn = null;
			}
		}

	}

	private void doPost(String url, SGRequestParams params,
			SGHttpResponseListener responseListener) {
		HttpURLConnection urlConn = null;
		try {
			responseListener.sendStartMessage();
			SGLog.d("url===>", url);
			URL serviceUrl = new URL(url);
			urlConn = (HttpURLConnection) serviceUrl.openConnection();
			initConnection(urlConn, "POST");
			// Without params no body is written, though doOutput is still on for POST.
			if (params != null) {

				DataOutputStream dos = new DataOutputStream(
						urlConn.getOutputStream());
				// writeBytes keeps only the low byte of each char, so the params text must already
				// be single-byte encoded.
				dos.writeBytes(params.toString("POST"));
				SGLog.json("params===>", params.toString("POST"));
				dos.flush();
				dos.close();
			}

			// getResponseCode sends the request and opens the connection if needed, which is why
			// doPost never calls connect().
			int statusCode = urlConn.getResponseCode();
			saveCookie(urlConn);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				if (responseListener instanceof SGStringHttpResponseListener) {
					// Sent without a status code, so the handler calls the one-argument
					// onSuccess(String), unlike doGet.
					byte[] result = getData(urlConn);
					((SGStringHttpResponseListener) responseListener)
							.sendSuccessMessage(new String(result));
				} else if (responseListener instanceof SGJsonResponselistener) {
					byte[] result = getData(urlConn);
					JSONObject jsonResult = new JSONObject(new String(result));
					SGLog.d("result===>", jsonResult);
					((SGJsonResponselistener) responseListener)
							.sendSuccessMessage(jsonResult);
				} else if (responseListener instanceof SGFileResponseListener) {

					writeFile(url, urlConn, (SGFileResponseListener) responseListener);
					// Set only when cancel() came after this download was started.
					if(isCancelled){
						((SGFileResponseListener) responseListener).sendFailureMessage(FAILURE_MESSAGE,
								new SGException("取消下载"));
					}

				}else if(responseListener instanceof SGBinaryHttpResponseListener){
					byte[] result = getData(urlConn);
					((SGBinaryHttpResponseListener)responseListener).sendSuccessMessage(statusCode, result);
				}else if(responseListener instanceof SGXmlResponseListener){
					XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
	                parser.setInput(new ByteArrayInputStream(getData(urlConn)), "UTF-8"); // 设置输入流 并指明编码方式
	                ((SGXmlResponseListener)responseListener).sendSuccessMessage(parser);
				}
			} else {

				responseListener.sendFailureMessage(FAILURE_MESSAGE,
						"连接失败",
						new SGException("请确认网址或网络是否开启.请重新登录"));
			}
		} catch (Exception e) {
			// Unlike doGet, the caught exception is not passed on; the listener always gets the
			// same fixed message.
			e.printStackTrace();
			responseListener.sendFailureMessage(FAILURE_MESSAGE,
					"连接失败",
					new SGException("请确认网址或网络是否开启.请重新登录"));
		} finally {

			responseListener.sendFinishMessage();

			if (urlConn != null) {
				urlConn.disconnect();
				urlConn = null;
			}
		}
	}

	/**
	 * Streams the body into the listener's file and reports progress after each chunk. The
	 * download counts as complete when the file length equals Content-Length or, with no length
	 * header (-1), when the body was read to its end.
	 */
	private void writeFile(String url, HttpURLConnection urlConn, SGFileResponseListener responseListener) {

		try {
			// The name from FileUtil is used only when the listener has no file set yet.
			String fileName = FileUtil.getFileNameFromUrl(url, urlConn);
			if(responseListener.getFile() == null){
				responseListener.setFile(fileName);
			}
			InputStream inStream = urlConn.getInputStream();
			// Opening the stream creates the target file or empties an existing one.
			FileOutputStream out = new FileOutputStream(responseListener.getFile());
			// getContentLength returns -1 when the length is unknown or too big for an int.
			long contentLength = urlConn.getContentLength();
			if(inStream != null){
				byte[] tmp = new byte[1024];
				int l;
				int count = 0;
				while ((l = inStream.read(tmp)) != -1) {
					
					// The check runs after each read, so a cancel drops the chunk just read and
					// leaves l positive, which fails the end-of-body test below.
					if(Thread.currentThread().isInterrupted() || isCancelled){
						
						break;
					}
					count += l;
					out.write(tmp, 0, l);

					// Progress goes out for each chunk of up to 1024 bytes, with a total of -1
					// when the length is unknown.
					responseListener.sendProgressMessage(count, (int) contentLength);
				}
				// E.g. Content-Length 5000 with 5000 bytes written succeeds, while a cancel after
				// 3072 bytes leaves the file at 3072 and fails; with no length header, only a loop
				// that read to -1 succeeds.
				if(responseListener.getFile().length() == contentLength || (contentLength == -1 && l == -1)){
					responseListener.sendSuccessMessage(HttpURLConnection.HTTP_OK);
				}else{
					responseListener.sendFailureMessage(FAILURE_MESSAGE,
							"下载失败,请检查网络环境是否良好,建议在wifi环境下载", new SGException(""));
				}
			}

			inStream.close();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			responseListener.sendFailureMessage(FAILURE_MESSAGE, "网络连接异常", e);
		}
	}

	private void initConnection(HttpURLConnection urlConn, String type) throws Exception {
		urlConn.setDoInput(true);
		// Output is enabled only for POST, because doOutput on a GET would make HttpURLConnection
		// send it as a POST.
		urlConn.setDoOutput("POST".equals(type));
		urlConn.setConnectTimeout(timeout);
		urlConn.setReadTimeout(timeout);
		urlConn.setRequestMethod(type);
		urlConn.setUseCaches(false);
		// Cookies are looked up in the shared WebView store for this exact URL.
		urlConn.setRequestProperty("Cookie", getCookie(urlConn.getURL().toString()));
		// Form encoding is declared for both methods and matches the params text that doPost
		// writes.
		urlConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		urlConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
	}

	/**
	 * Reads the whole body into memory. If reading fails, the error is thrown, so that a cut-off
	 * body is reported as a failure.
	 */
	private byte[] getData(HttpURLConnection connection) throws IOException {
		InputStream input = null;
		ByteArrayOutputStream result = null;
		try {
			input = connection.getInputStream();
			result = new ByteArrayOutputStream();
			byte data[] = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = input.read(data)) != -1) {
				result.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null)
					input.close();

				if (result != null)
					result.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// result is non-null here because any earlier failure rethrows, and ByteArrayOutputStream
		// still returns its bytes after close().
		return result.toByteArray();
	}

	public void setLodingVisable(boolean isvisable) {
		isVisableLoading = isvisable;
	}

	/**
	 * Static nested class, so it keeps no reference to the client, only to the listener it serves.
	 */
	private static class ResponderHandler extends Handler {

		private SGHttpResponseListener responseListener;

		/**
		 * Holds the last payload and is overwritten by each success, failure and progress message.
		 */
		private Object[] response;

		public ResponderHandler(SGHttpResponseListener responseListener,
				boolean visable) {
			this.responseListener = responseListener;

		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_MESSAGE:
				// Payload shapes differ by listener: string takes 1 or 2 items, binary and JSON
				// need at least 2, file ignores it and XML reads item 0.
				response = (Object[]) msg.obj;
				if (response != null) {
					if (responseListener instanceof SGStringHttpResponseListener) {
						if (response.length >= 2) {
							((SGStringHttpResponseListener) responseListener)
									.onSuccess((Integer) response[0],
											(String) response[1]);
						} else if (response.length == 1) {
							((SGStringHttpResponseListener) responseListener)
									.onSuccess((String) response[0]);
						} else {
							Log.e(TAG,
									"SUCCESS_MESSAGE 参数没有包含足够的值");
						}
					}else if(responseListener instanceof SGBinaryHttpResponseListener){
						if (response.length >= 2) {
							((SGBinaryHttpResponseListener) responseListener)
									.onSuccess((Integer) response[0],
											(byte[]) response[1]);
						} else {
							Log.e(TAG,
									"SUCCESS_MESSAGE 参数没有包含足够的值");
						}
					} else if (responseListener instanceof SGJsonResponselistener) {
						if (response.length >= 2) {
							((SGJsonResponselistener) responseListener)
									.onSuccess((Integer) response[0],
											(JSONObject) response[1]);
						} else {
							Log.e(TAG,
									"SUCCESS_MESSAGE 参数没有包含足够的值");
						}
					} else if (responseListener instanceof SGFileResponseListener) {
						((SGFileResponseListener) responseListener).onSuccess();
					}else if(responseListener instanceof SGXmlResponseListener){
						((SGXmlResponseListener)responseListener).onSuccess((XmlPullParser)response[0]);
					}
				}
				break;
			case FAILURE_MESSAGE:

				response = (Object[]) msg.obj;
				// Failure payloads must have at least 3 items: code, text and exception. Every
				// listener kind gets onFailure through this path.
				if (response != null && response.length >= 3) {

					// Item 2 is cast to Exception, so the payload must hold an Exception, which is
					// wrapped again in a new SGException.
					SGException exception = new SGException(
							(Exception) response[2]);
					responseListener.onFailure((Integer) response[0],
							(String) response[1], exception);
				} else {
					Log.e(TAG,
							"FAILURE_MESSAGE 参数没有包含足够的值");
				}
				break;
			case START_MESSAGE:

				// Start, finish and retry carry no payload, so they run even when msg.obj is null.
				responseListener.onStart();

				break;
			case FINISH_MESSAGE:

				responseListener.onFinish();

				break;
			case PROGRESS_MESSAGE:
				response = ((Object[]) msg.obj);
				if (response != null && response.length >= 2) {
					// The values are bytes so far and the total, which is -1 when the server sent
					// no length.
					responseListener.onProgress((Integer) response[0],
							(Integer) response[1]);
				} else {
					Log.e(TAG,
							"PROGRESS_MESSAGE 参数没有包含足够的值");
				}

				break;
			case RETRY_MESSAGE:
				responseListener.onRetry();
				break;
			default:
				break;
			}

		}
	}

	private String getCookie(String url) {
		CookieManager manager = CookieManager.getInstance();

		// Cookies are read and written under the request's own URL, so each host gets only its own.
		String cookie = manager.getCookie(url);
		// A missing cookie becomes an empty string, so the Cookie header is still set, just empty.
		if (cookie == null)
			cookie = "";
		return cookie;
	}

	private void saveCookie(HttpURLConnection httpConnection) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Header names are case-insensitive, and the map's keys keep the server's spelling.
		for (Map.Entry<String, List<String>> header : httpConnection
				.getHeaderFields().entrySet()) {
			// getHeaderFields lists the status line under a null key, which equalsIgnoreCase never
			// matches.
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					// Each Set-Cookie value is stored on its own under the request URL.
					cookieManager.setCookie(httpConnection.getURL().toString(), cookie);
				}
			}
		}
	}

	/**
	 * Stores one Set-Cookie value from getHeaderField under URLManager.BASEURL, not the request
	 * URL, between startSync and stopSync, and logs every header first.
	 */
	private void saveCookie(Context context, HttpURLConnection httpConnection) {
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieSyncManager.startSync();
		String cookie = httpConnection.getHeaderField("Set-Cookie");

		for (Map.Entry<String, List<String>> entry : httpConnection
				.getHeaderFields().entrySet()) {
			SGLog.d(entry.getKey() + ": " + entry.getValue());
		}
		SGLog.d("==save cookie:==>" + cookie);
		if (cookie != null && cookie.length() > 0) {
			cookieManager.setCookie(URLManager.BASEURL, cookie);
		}
		cookieSyncManager.stopSync();
	}

	public void cancel() {
		// Only writeFile's loop and doPost's file branch read the flag; string, JSON, binary and
		// XML reads run to completion.
		isCancelled = true;
	}
}
