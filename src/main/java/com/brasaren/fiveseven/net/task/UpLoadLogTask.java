/*
 * Sends a form-encoded POST on the executor shared with SGTaskPool and hands a 200 response body
 * to an SGTaskListener as a string. Each request sends the stored cookies for its own URL and
 * saves any set-cookie reply under that same URL, so it shares a session with other users of
 * CookieManager. Unlike SGTaskPool.execute, every listener callback here runs on the pool thread,
 * not on a Handler.
 */
package com.brasaren.fiveseven.net.task;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.utils.SGLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UpLoadLogTask {
    private static final int BUFFER_SIZE = 1024;
    /**
     * Static, so each new instance reassigns it to the same executor taken from SGTaskPool.
     */
    private static ExecutorService executorService = null;
    private Context mContext;
    private SGTaskListener sgTaskListener = null;
    /**
     * Connect timeout in milliseconds.
     */
    private int timeout = 10000;

    public UpLoadLogTask(Context context, SGTaskListener taskListener) {
        executorService = SGTaskPool.getExecutorService();
        this.mContext = context;
        this.sgTaskListener = taskListener;
    }

    /**
     * Returns at once; exceptions from the request are printed on the pool thread and the caller
     * is not told of them.
     */
    public void post(final String url, final SGRequestParams params) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    doPost(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Headers are set in initConnection before getOutputStream is called, because
     * HttpURLConnection takes no request headers once the body has been opened.
     */
    private void doPost(String url, SGRequestParams params) {
        HttpURLConnection urlConn = null;
        try {
            sgTaskListener.onPreExecute();
            SGLog.d("url===>", url);
            URL serviceUrl = new URL(url);
            urlConn = (HttpURLConnection) serviceUrl.openConnection();
            initConnection(urlConn, "POST");
            if (params != null) {
                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the encoded parameters
                // must be plain ASCII.
                dos.writeBytes(params.toString("POST"));
                SGLog.json("params===>", params.toString("POST"));
                dos.flush();
                dos.close();
            }

            // Sends the request and reads the status; cookies are saved before the status check,
            // so they are kept even when the status is not 200.
            int statusCode = urlConn.getResponseCode();
            saveCookie(mContext, urlConn);
            // Only status 200 reaches the listener; any other code is logged and no callback is
            // made.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // Decoded with the platform default charset.
                String jsonResult = new String(getData(urlConn));
                SGLog.d("result===>", jsonResult);
                sgTaskListener.update(jsonResult);
            } else {
                SGLog.d("Fail====>" + statusCode + "==" + urlConn.getContent().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so each connection is released.
            if (urlConn != null)
                urlConn.disconnect();
        }
    }

    /**
     * Sends the stored cookies as one header, or an empty value when none are stored.
     */
    private void initConnection(HttpURLConnection urlConn, String type) throws Exception {
        urlConn.setDoInput(true);
        urlConn.setDoOutput("POST".equals(type));
        urlConn.setConnectTimeout(timeout);
        urlConn.setRequestMethod(type);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Cookie", getCookie(mContext, urlConn.getURL().toString()));
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
    }
    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and closes both streams whatever
     * happens. A read error is thrown, so a cut-off body never reaches the listener.
     */
    private byte[] getData(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        ByteArrayOutputStream byteStream = null;
        try {
            inputStream = connection.getInputStream();
            byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int len = 0; ((len = inputStream.read(buffer)) != -1);) {
                byteStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (byteStream != null)
                    byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteStream.toByteArray();
    }
    
    private String getCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        // Cookies are looked up for the URL the request goes to.
        String cookies = cm.getCookie(url);
        if (cookies == null) {
            cookies = "";
        }
        return cookies;
    }

    private void saveCookie(Context context,HttpURLConnection httpConnection){
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieSyncManager.startSync();
        // Stores every set-cookie header value under the request's URL; an empty value stores nothing.
        for (Map.Entry<String, List<String>> header : httpConnection.getHeaderFields().entrySet()) {
            if ("set-cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    if(cookie!=null&&cookie.length()>0){
                        cookieManager.setCookie(httpConnection.getURL().toString(), cookie);
                    }
                }
            }
        }
        cookieSyncManager.stopSync();
    }
}
