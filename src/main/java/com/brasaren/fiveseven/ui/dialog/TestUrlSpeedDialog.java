/*
 * Measures response times of candidate server addresses and stores one of the fastest as the
 * account's company address. onStart posts to the company URL endpoint. Each address returned in
 * Data becomes a speed-test URL that is requested at once, with its timing kept in a UrlSpeedModel
 * and the list refreshed through mHandler. When the count of finished requests reaches the number
 * of addresses, the list is sorted by delay, zero delays are dropped, and one of the first three
 * entries is picked at random. The listener from addResultListener receives the model on every
 * completing path, so it must be set before the dialog is shown.
 */
package com.brasaren.fiveseven.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.model.UrlSpeedModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGStringHttpResponseListener;
import com.brasaren.fiveseven.net.task.TaskCallBackLisener;
import com.brasaren.fiveseven.ui.adapter.TestUrlSpeedAdapter;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestUrlSpeedDialog extends BaseDialog {
    private ListView rcl_urlList;
    private Context mContext;
    /**
     * Shared with the adapter, which reads it on each notifyDataSetChanged. testUrl clears and
     * refills it, and sortUrlLists reorders and trims it.
     */
    private ArrayList<UrlSpeedModel> urlSpeedModels;
    private TestUrlSpeedAdapter testUrlSpeedAdapter;
    private NetAccoutModel netAccoutModel;
    private TaskCallBackLisener<NetAccoutModel> testUrlSpeedResult;
    /**
     * Counts finished requests across all addresses; sorting starts when it equals the number of
     * addresses.
     */
    private int finishTestCount = 0;//完成测速的数量

    public TestUrlSpeedDialog(Context context, NetAccoutModel model) {
        super(context);
        this.mContext = context;
        netAccoutModel = model;
    }

    /**
     * 添加测试结果监听
     *
     * @param listener
     */
    public void addResultListener(TaskCallBackLisener<NetAccoutModel> listener) {
        testUrlSpeedResult = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_testurlspeed);
        urlSpeedModels = new ArrayList<>();
        rcl_urlList = findViewById(R.id.rcl_uelList);
        initListData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The address list is fetched and tested again on every show.
        getSpeedUrlList();
    }

    public void initListData() {
        testUrlSpeedAdapter = new TestUrlSpeedAdapter(urlSpeedModels, mContext);
        rcl_urlList.setAdapter(testUrlSpeedAdapter);
    }

    /**
     * 补全URL前缀
     *
     * @param urlAdress
     */
    private String autoSpellHttp(String urlAdress) {
        String urlStr;
        if (!urlAdress.startsWith("http://") && !urlAdress.startsWith("https://")) {
            urlStr = "http://" + urlAdress;
        } else {
            urlStr = urlAdress;
        }

        return urlStr;
    }

    /**
     * 从服务器获取测速地址列表
     */
    private void getSpeedUrlList() {
        SGHttpClient sgHttpClient = new SGHttpClient();
        sgHttpClient.post(URLManager.BASEURL + URLManager.GetCompanyUrl, new SGJsonResponselistener(mContext) {
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                super.onSuccess(statusCode, content);
                // Only status code 1 is handled. An empty or missing Data array ends the test at
                // once, reporting the model unchanged.
                if (statusCode == 1) {
                    JSONArray urlList = content.optJSONArray("Data");
                    if (urlList != null && urlList.length() > 0) {
                        testUrl(urlList);
                    } else {
                        testUrlSpeedResult.onExecute(netAccoutModel);
                        SGToast.show("测速完成，已是最佳路线", mContext);
                        TestUrlSpeedDialog.this.dismiss();
                    }
                }
            }

        });
    }

    /**
     * 测速
     *
     * @param urlLists
     */
    private void testUrl(final JSONArray urlLists) {
        urlSpeedModels.clear();
        for (int i = 0; i < urlLists.length(); i++) {
            final UrlSpeedModel urlSpeedModel = new UrlSpeedModel();
            urlSpeedModel.setIndex(i);
            // The speed-test path is appended to each address before the scheme check, and the
            // same string is built again for the request below.
            urlSpeedModel.setUrl(autoSpellHttp(urlLists.optString(i) + URLManager.GetNetSpeed));
            urlSpeedModels.add(urlSpeedModel);
            //刷新一下，列表的初始情况——ui线程
            if (i == urlLists.length() - 1) {
                // A refresh is queued 200 ms later only after the last entry is added, so the
                // whole initial list appears together.
                mHandler.sendEmptyMessageDelayed(10, 200);
            }
            //开始测试
            SGHttpClient sgHttpClient = new SGHttpClient();
            sgHttpClient.post(autoSpellHttp(urlLists.optString(i) + URLManager.GetNetSpeed), new SGStringHttpResponseListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Timing starts at the client's onStart callback, not when the loop creates
                    // the request.
                    urlSpeedModel.setStartTime(System.currentTimeMillis());
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    urlSpeedModel.setEndTime(System.currentTimeMillis());
                    // This is the only place the delay is set, in milliseconds from start; entries
                    // whose delay is still 0 are removed in sortUrlLists.
                    urlSpeedModel.setDelTime(System.currentTimeMillis() - urlSpeedModel.getStartTime());
                    mHandler.sendEmptyMessageDelayed(10, 200);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ++finishTestCount;
                    // Every finished request is counted whatever its order, so sorting runs once
                    // the last of the urlLists.length requests finishes.
                    if (finishTestCount == urlLists.length()) {
                        sortUrlLists();
                    }
                }
            });
        }
    }

    /**
     * The Handler is created during construction, so it runs on that thread's looper. Every
     * message, whatever its what value, only refreshes the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //刷新
            testUrlSpeedAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 排序
     */
    private void sortUrlLists() {
        Collections.sort(urlSpeedModels, new Comparator<UrlSpeedModel>() {
            @Override
            public int compare(UrlSpeedModel o1, UrlSpeedModel o2) {
                // Orders the entries by ascending delay, so the fastest come first.
                Integer t1 = Integer.parseInt(o1.getDelTime() + "");
                Integer t2 = Integer.parseInt(o2.getDelTime() + "");
                return t1.compareTo(t2);
            }
        });

        Iterator<UrlSpeedModel> iter = urlSpeedModels.iterator();
        while (iter.hasNext()) {
            UrlSpeedModel item = iter.next();
            // Entries with a delay of 0 are removed after sorting, leaving the fastest measured
            // entries at the front.
            if (item.getDelTime() == 0) {
                iter.remove();
            }
        }

        if (urlSpeedModels.isEmpty()) {
            // No line answered: go on with the saved address.
            testUrlSpeedResult.onExecute(netAccoutModel);
            TestUrlSpeedDialog.this.dismiss();
            return;
        }

        //随机获取目前测速完成的地址的前三个
        Random rand = new Random();
        // The bound is at most 3, so with 5 entries the index is 0, 1 or 2, and with 2 entries it
        // is 0 or 1.
        int randomIndex = rand.nextInt(Math.min(3, urlSpeedModels.size()));
        final UrlSpeedModel sortUrlSpeed = urlSpeedModels.get(randomIndex);

        //设置地址
        setUrl(sortUrlSpeed.getUrl());
    }

    /**
     * 设置URL
     */
    private void setUrl(String oldUrl) {
        try {
            URL newUrl = new URL(oldUrl);
            String host = newUrl.getProtocol().equals("http") ? newUrl.getAuthority() : newUrl.getProtocol() + "://" + newUrl.getAuthority();
            saveUrl(host);
            SGToast.show("测速完成，已为您选择最佳路线", mContext);
        } catch (MalformedURLException e) {
            // A malformed address is only logged: nothing is saved, the listener is not called and
            // the dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * 保存新的URL
     *
     * @param address
     */
    private void saveUrl(String address) {
        // The model passed to the constructor is changed in place, so the caller's own object also
        // carries the new address.
        netAccoutModel.setCompanyAdress(address);
        DBUtils dbUtils = new DBUtils(mContext);
        dbUtils.saveCompanySetting(netAccoutModel);
        testUrlSpeedResult.onExecute(netAccoutModel);
        TestUrlSpeedDialog.this.dismiss();
    }
}
