/*
 * Exercises the app's HTTP client and listener kinds, its task pool and timer, and its database
 * helpers. Before each test, a com.sun HttpServer starts on a free local port, and it is stopped
 * after each test. Its single handler picks a reply by path: /echo reports what it received and
 * sets a cookie; /json, /bin and .apk paths, and /xml return fixed bodies; /drop sends part of a
 * body and then fails; anything else answers 500. Replies arrive asynchronously, so listeners
 * collect into CopyOnWriteArrayList and tests wait on its size. A few tests use the shared company
 * server's hosts instead.
 */
package com.brasaren.fiveseven.net;

import android.os.Looper;

import com.brasaren.fiveseven.AppTestBase;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.SGException;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.BondDeviceModel;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.net.http.SGBinaryHttpResponseListener;
import com.brasaren.fiveseven.net.http.SGFileResponseListener;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.net.http.SGStringHttpResponseListener;
import com.brasaren.fiveseven.net.http.SGXmlResponseListener;
import com.brasaren.fiveseven.net.task.SGTask;
import com.brasaren.fiveseven.net.task.SGTaskListener;
import com.brasaren.fiveseven.net.task.SGTaskPool;
import com.brasaren.fiveseven.net.task.TaskCallBackLisener;
import com.brasaren.fiveseven.net.task.TaskItem;
import com.brasaren.fiveseven.net.task.TaskTimer;
import com.brasaren.fiveseven.net.task.UpLoadLogTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HttpAndTaskTest extends AppTestBase {
    private HttpServer local;
    private String base;
    /**
     * Body for /bin and for any .apk path: 20000 bytes, all set to 7 in startLocal.
     */
    private final byte[] fileBytes = new byte[20000];

    @Before
    public void startLocal() throws Exception {
        Arrays.fill(fileBytes, (byte) 7);
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            int code = 200;
            if (path.equals("/echo")) {
                ex.getResponseHeaders().add("Set-Cookie", "who=me; Path=/");
                // Joins the method, the raw query, the body read as ASCII and the Cookie header
                // with single spaces; a request without a query prints null in its place.
                body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                        + new String(readAll(ex.getRequestBody()), "US-ASCII") + " " + ex.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
                // Decoding the whole reply turns URL-encoded text back into readable form, so
                // name=七+星%26 comes back as name=七 星& and expectations can be written plainly.
                body = URLDecoder.decode(new String(body, "UTF-8"), "UTF-8").getBytes("UTF-8");
            } else if (path.equals("/json")) {
                body = "{\"Status\":1,\"Data\":\"好\"}".getBytes("UTF-8");
            } else if (path.equals("/bin") || path.endsWith(".apk")) {
                body = fileBytes;
            } else if (path.equals("/drop")) {
                // A response length of 0 starts a chunked body. After 5000 bytes the handler
                // throws, so the client sees the stream end partway through the body.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(fileBytes, 0, 5000);
                ex.getResponseBody().flush();
                throw new java.io.IOException("connection dropped");
            } else if (path.equals("/xml")) {
                StringBuilder xml = new StringBuilder("<items>");
                for (int i = 0; i < 2000; i++) {
                    xml.append("<item>").append(i).append("</item>");
                }
                body = xml.append("</items>").toString().getBytes("UTF-8");
            } else {
                code = 500;
                body = "no".getBytes();
            }
            // Only /chunked.apk is sent with length 0, meaning chunked encoding with no
            // Content-Length; every other reply declares its exact length.
            ex.sendResponseHeaders(code, path.equals("/chunked.apk") ? 0 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached thread pool lets the server handle concurrent requests instead of one at a
        // time.
        local.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        local.start();
        base = "http://127.0.0.1:" + local.getAddress().getPort();
    }

    @After
    public void stopLocal() {
        local.stop(0);
    }

    /**
     * Reads the stream to its end in 1024-byte steps; an empty body gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void stringGetAndPostSendParamsAndKeepTheCookie() throws Exception {
        // Making the local server the base site is what lets its cookie be kept and sent back on
        // the later POST.
        URLManager.BASEURL = base;
        final List<String> replies = new CopyOnWriteArrayList<>();
        SGRequestParams params = new SGRequestParams();
        params.put("a", "1");
        params.put("name", "七 星&");
        new SGHttpClient().get(base + "/echo", params, new SGStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                replies.add(content);
            }
        });
        waitFor(() -> replies.size() == 1);
        // The GET carries the params in the query with an empty body, and no cookie value yet on
        // this first request.
        assertEquals("GET a=1&name=七 星&  ", replies.get(0));
        new SGHttpClient().post(base + "/echo", params, new SGStringHttpResponseListener() {
            @Override
            public void onSuccess(String content) {
                replies.add(content);
            }
        });
        waitFor(() -> replies.size() == 2);
        // The POST carries the params in the body instead, so the query prints null, and the
        // cookie set by the earlier reply comes back.
        assertEquals("POST null a=1&name=七 星& who=me", replies.get(1));
        // Another host gets none of the base site's cookies.
        new SGHttpClient().get(base.replace("127.0.0.1", "localhost") + "/echo", new SGStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                replies.add(content);
            }
        });
        waitFor(() -> replies.size() == 3);
        assertEquals("GET null  ", replies.get(2));
    }

    @Test
    public void oneClientRunsTwoRequestsAtOnce() throws Exception {
        // The speed request is delayed by a second on the server, yet the company URL reply sent
        // 300 ms later arrives first. That order shows the one client ran both requests at once;
        // the delayed jsonp reply, 1212(), comes second.
        server.data.setProperty("netspeed.delay", "1000");
        final List<String> replies = new CopyOnWriteArrayList<>();
        SGStringHttpResponseListener listener = new SGStringHttpResponseListener() {
            @Override
            public void onSuccess(String content) {
                replies.add(content);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                replies.add(content);
            }
        };
        SGHttpClient client = new SGHttpClient();
        client.post("http://m1.qxc.example/Member/GetNetSpeed?jsonp=1212", listener);
        Thread.sleep(300);
        client.post("http://m1.qxc.example/member/GetCompanyUrl", listener);
        waitFor(() -> replies.size() == 2);
        assertTrue(replies.toString(), replies.get(0).startsWith("{\"Status\":1,"));
        assertEquals("1212()", replies.get(1));
    }

    @Test
    public void aBodyCutOffMidwayIsAFailure() throws Exception {
        final List<String> got = new CopyOnWriteArrayList<>();
        new SGHttpClient().get(base + "/drop", new SGStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                got.add("success");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                got.add(content);
            }
        });
        // The log task posts to the same dropping path and must not call update. After the first
        // failure arrives, the test sleeps and drains the main looper so that any late callback
        // would be recorded. The list must then hold only the connection-failed text.
        new UpLoadLogTask(app(), new SGTaskListener() {
            @Override
            public void update(String response) {
                got.add("update");
            }
        }).post(base + "/drop", null);
        waitFor(() -> got.size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("连接失败"), got);
    }

    @Test
    public void requestParamsFormsForGetAndPost() {
        SGRequestParams params = new SGRequestParams();
        // An empty parameter set formats as the empty string even for GET, with no lone question
        // mark.
        assertEquals("", params.toString("GET"));
        params.put("version", "1.0");
        params.put("q", "a b=中");
        // Values are form-encoded in insertion order, so a b=中 becomes a+b%3D%E4%B8%AD; the
        // leading ? appears only for GET.
        assertEquals("?version=1.0&q=a+b%3D%E4%B8%AD", params.toString("GET"));
        assertEquals("version=1.0&q=a+b%3D%E4%B8%AD", params.toString("POST"));
    }

    @Test
    public void jsonBinaryAndXmlRepliesReachTheirListeners() throws Exception {
        final List<Object> got = new CopyOnWriteArrayList<>();
        // Kept in a variable so that its sendSuccessMessage can be called directly at the end.
        SGBinaryHttpResponseListener binary = new SGBinaryHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, byte[] content) {
                got.add(content);
            }
        };
        new SGHttpClient().post(base + "/json", new SGJsonResponselistener(app()) {
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                // The expected entry 1好 shows that the status code passed here is 1, matching the
                // Status field of the /json body rather than HTTP 200.
                got.add(statusCode + content.optString("Data"));
            }
        });
        new SGHttpClient().get(base + "/bin", binary);
        new SGHttpClient().get(base + "/xml", new SGXmlResponseListener() {
            @Override
            public void onSuccess(XmlPullParser parser) {
                int items = 0;
                try {
                    // Counts item start tags across the whole document. If parsing throws, the
                    // count becomes -1, so the contains(2000) check fails instead of the test
                    // waiting forever.
                    for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                        items += e == XmlPullParser.START_TAG && parser.getName().equals("item") ? 1 : 0;
                    }
                } catch (Exception ex) {
                    items = -1;
                }
                got.add(items);
            }
        });
        waitFor(() -> got.size() == 3);
        assertTrue(got.toString(), got.contains("1好"));
        assertTrue(got.toString(), got.contains(2000));
        for (Object o : got) {
            if (o instanceof byte[]) {
                assertArrayEquals(fileBytes, (byte[]) o);
            }
        }
        // Success reported without a status code reaches onSuccess too.
        binary.sendSuccessMessage(new byte[]{1});
        waitFor(() -> got.size() == 4);
    }

    @Test
    public void fileDownloadReportsProgressAndSavesTheWholeBody() throws Exception {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final List<String> done = new CopyOnWriteArrayList<>();
        final SGFileResponseListener listener = new SGFileResponseListener() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                progress.add(bytesWritten);
                // Every progress report must give the full 20000-byte body length as its total.
                assertEquals(fileBytes.length, totalSize);
            }

            @Override
            public void onSuccess() {
                done.add("success");
            }
        };
        // A download cancelled earlier on the same client does not stop the next one.
        SGHttpClient client = new SGHttpClient();
        client.cancel();
        client.get(base + "/update.apk?v=2", listener);
        waitFor(() -> !done.isEmpty());
        // The last progress report equals the body length. The file is named after the path's last
        // segment, without the ?v=2 query.
        assertEquals(fileBytes.length, (int) progress.get(progress.size() - 1));
        assertEquals("update.apk", listener.getFile().getName());
        assertArrayEquals(fileBytes, Files.readAllBytes(listener.getFile().toPath()));

        // Without Content-Length a body read to its end is complete, reported once.
        new SGHttpClient().get(base + "/chunked.apk", new SGFileResponseListener() {
            @Override
            public void onSuccess() {
                done.add("success");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                done.add(content);
            }
        });
        // Waiting for two entries, then sleeping and draining the main looper, means a second
        // success or a late failure for the chunked download would also be caught.
        waitFor(() -> done.size() >= 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "success"), done);
    }

    @Test
    public void failuresReachEveryListenerKindWithTheirMessage() throws Exception {
        final List<String> failures = new CopyOnWriteArrayList<>();
        // /missing answers 500. The test checks only that both expected texts appear, not which
        // request produced which.
        new SGHttpClient().get(base + "/missing", new SGStringHttpResponseListener() {
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                failures.add(error.getMessage());
            }
        });
        waitFor(() -> failures.size() == 1);
        // The port is saved before stopping the server, so that the next request targets a port
        // with nothing listening.
        int closed = local.getAddress().getPort();
        local.stop(0);
        new SGHttpClient().get("http://127.0.0.1:" + closed + "/bin", new SGBinaryHttpResponseListener() {
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                failures.add(error.getMessage());
            }
        });
        waitFor(() -> failures.size() == 2);
        assertTrue(failures.toString(), failures.contains("请确认网址或网络是否开启.请重新登录"));
        assertTrue(failures.toString(), failures.contains("无法连接到网络"));
    }

    @Test
    public void exceptionMessagesByKind() {
        // SGException picks its message from the cause's type. An IllegalStateException's own
        // message is used when it has one, and a fixed program-error text when it has none.
        assertEquals("连接超时，请重试", new SGException(new SocketTimeoutException()).getMessage());
        assertEquals("网络连接出错，请重试", new SGException(new SocketException()).getMessage());
        assertEquals("无法连接到网络", new SGException(new ConnectException()).getMessage());
        assertEquals("请确认网址或网络是否开启.请重新登录", new SGException(new UnknownHostException()).getMessage());
        assertEquals("抱歉，远程服务出错了", new SGException(new NullPointerException()).getMessage());
        assertEquals("bad", new SGException(new IllegalStateException("bad")).getMessage());
        assertEquals("抱歉，程序出错了", new SGException(new IllegalStateException()).getMessage());
    }

    @Test
    public void taskPoolRunsPreExecuteOnAPoolThreadAndUpdateOnTheMainLooper() throws Exception {
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // Runs through the pool's singleton: onPreExecute must run off the main looper, then
        // update must run on it, in that order.
        SGTask task = new SGTask();
        task.listener = new SGTaskListener() {
            @Override
            public void onPreExecute() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void update() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        SGTaskPool.getInstance().execute(task);
        waitFor(() -> onMain.size() == 2);
        assertEquals(Arrays.asList(false, true), onMain);
    }

    @Test
    public void taskTimerLoopsOnceRepeatedlyAndAlwaysUntilStopped() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener record which thread ran the no-argument
        // callback.
        final Thread[] worker = new Thread[1];
        TaskTimer timer = new TaskTimer();
        TaskCallBackLisener<Integer> listener = new TaskCallBackLisener<Integer>() {
            @Override
            public void onExecute() {
                worker[0] = Thread.currentThread();
                calls.add("-");
            }

            @Override
            public void onExecute(Integer data) {
                calls.add("" + data);
            }
        };
        // LOOP_ONCE calls the no-argument onExecute once. LOOP_REPEATEDLY with 3 and 5 then
        // delivers 1, 2 and 3 to onExecute(Integer), giving the list -, 1, 2, 3.
        timer.runTask(new TaskItem(TaskItem.LOOP_ONCE), listener);
        waitFor(() -> calls.size() == 1);
        timer.runTask(new TaskItem(TaskItem.LOOP_REPEATEDLY, 3, 5), listener);
        waitFor(() -> calls.size() == 4);
        assertEquals(Arrays.asList("-", "1", "2", "3"), calls);

        calls.clear();
        // LOOP_AlWAY alternates the two callbacks with a count starting at 0: -, 0, -, 1, -, 2.
        // After stopTask and a 50 ms pause, the size must not grow over the next 50 ms.
        timer.runTask(new TaskItem(TaskItem.LOOP_AlWAY, 5), listener);
        waitFor(() -> calls.size() >= 6);
        timer.stopTask();
        Thread.sleep(50);
        int stoppedAt = calls.size();
        Thread.sleep(50);
        assertEquals(stoppedAt, calls.size());
        assertEquals(Arrays.asList("-", "0", "-", "1", "-", "2"), new ArrayList<>(calls.subList(0, 6)));
        // Stopping lets the timer's threads end; a stopped timer still runs a new task.
        final Thread stopped = worker[0];
        waitFor(() -> !stopped.isAlive());
        timer.runTask(new TaskItem(TaskItem.LOOP_ONCE), listener);
        // worker[0] changing shows that the new task ran on a different thread from the stopped
        // one.
        waitFor(() -> worker[0] != stopped);
    }

    @Test
    public void upLoadLogTaskHandsA200ReplyToUpdate() throws Exception {
        final List<String> replies = new CopyOnWriteArrayList<>();
        SGRequestParams params = new SGRequestParams();
        params.put("log", "crash");
        // UpLoadLogTask posts its params and hands the 200 reply body to update(String). The echo
        // shows POST, a null query and the form body.
        new UpLoadLogTask(app(), new SGTaskListener() {
            @Override
            public void update(String response) {
                replies.add(response);
            }
        }).post(base + "/echo", params);
        waitFor(() -> replies.size() == 1);
        assertTrue(replies.get(0), replies.get(0).startsWith("POST null log=crash"));
    }

    @Test
    public void companyAndDeviceUpsertsAndDeletes() {
        DBUtils db = new DBUtils(app());
        NetAccoutModel company = new NetAccoutModel();
        // Saving twice with the same id 3 updates one row, so the second name and the added
        // lottery name are read back.
        company.setCompanyId(3);
        company.setCompanyName("甲");
        company.setAccout("demo");
        db.saveCompanySetting(company);
        company.setCompanyName("乙");
        company.setLotteryName("七星彩");
        db.saveCompanySetting(company);
        assertEquals("乙", db.selectCompanySettingById(3).getCompanyName());
        assertEquals("七星彩", db.selectCompanySettingById(3).getLotteryName());
        // After the delete, selecting id 3 still returns a model, but its fields are null.
        db.deleteCompanySetting(3);
        assertEquals(null, db.selectCompanySettingById(3).getAccout());

        BondDeviceModel device = new BondDeviceModel();
        // Devices are keyed by address: saving again with select set replaces the entry, leaving
        // one device with select 1. Deleting by that address empties the list.
        device.setAddress("00:11:22:33:44:55");
        device.setDeviceName("P1");
        db.saveBlueDevice(device);
        device.setSelect(1);
        db.saveBlueDevice(device);
        assertEquals(1, db.findAllDevices().size());
        assertEquals(1, db.findAllDevices().get(0).isSelect());
        db.deleteDeviceByAddress("00:11:22:33:44:55");
        assertTrue(db.findAllDevices().isEmpty());
    }
}
