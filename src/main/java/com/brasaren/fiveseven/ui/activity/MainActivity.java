/*
 * Hosts five WebView pages of the betting site in a ViewPager with a tab strip, shows member and
 * period details in the title bar with a countdown, and prints fetched bet tickets on a Bluetooth
 * printer. Pages call back into the activity through the "android" JavaScript interface. Those
 * calls are moved to the UI thread, where they may switch tabs, reload a page, close the activity,
 * save the store name or start a print job. Member info is fetched on every onStart and after some
 * refreshes, then posted as message 100; its handler updates the labels and starts, resets or
 * stops the timer, whose ticks come back as message 101. Printing posts a page request, turns the
 * JSON into fixed-width text measured in GB2312 bytes, sends it through PrintDataService and then
 * reports the serial number and bet ids to the server.
 */
package com.brasaren.fiveseven.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.MemberInfoModel;
import com.brasaren.fiveseven.model.PrintDataModel;
import com.brasaren.fiveseven.model.PrintTableItemModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.net.task.TaskCallBackLisener;
import com.brasaren.fiveseven.net.task.TaskItem;
import com.brasaren.fiveseven.net.task.TaskTimer;
import com.brasaren.fiveseven.ui.adapter.ViewPagerAdapter;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.ui.customeview.AnimTabsView;
import com.brasaren.fiveseven.ui.customeview.MoreMenuView;
import com.brasaren.fiveseven.ui.customeview.ScrollSwipeRefreshLayout;
import com.brasaren.fiveseven.ui.support.PrintDataService;
import com.brasaren.fiveseven.utils.SGLog;
import com.brasaren.fiveseven.utils.SGUtils;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主体界面
 */
@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private AnimTabsView mTabsView;
    private ArrayList<View> pagerViewModels;
    private TextView tv_accout, tv_assigned, tv_seconds, tv_period, tv_balance;
    private WebView webView1, webView2, webView3, webView4, webView5;
    // Printer address read from the "deviceAddress" preference. An empty string means no printer
    // has been chosen, and printfData then opens the device list instead of printing.
    private String address;
    // Built only when address is non-empty, so it can be null. onRestart discards it and rebuilds
    // it from the preference.
    private PrintDataService printDataService;
    private ViewPagerAdapter adapter;
    private Button btn_more;
    private MoreMenuView menuView;
    private String UrlBase;
    private TextView tv_periodstatus;
    // Non-null only while a countdown runs. The handler creates it when the period status is not
    // 1, and stops it and sets it to null when status 1 arrives.
    private TaskTimer taskTimer;
    // Seconds left as read from last_seconds on each member-info parse. The timer's tick values
    // are subtracted from it to get the countdown shown in tv_seconds.
    private int lastTimes;
    // Starts from the intent's lotteryType extra and is overwritten by lottery_type_value from the
    // server, which gives -1 when the key is missing. The value 2 switches the balance label, the
    // credit field and the frequent layout.
    private int lotteryType;
    // Width of a printed line; the dashed rules in parseSendData are exactly 32 characters long.
    private static final int LINE_BYTE_SIZE = 32;

    // LEFT_LENGTH and RIGHT_LENGTH are the byte widths that printThreeData reserves for the left
    // column and for the middle-plus-right columns.
    private static final int LEFT_LENGTH = 16;

    // Left-column text longer than this many characters is cut to this length and suffixed with
    // "..".
    private static final int LEFT_TEXT_MAX_LENGTH = 5;

    private static final int RIGHT_LENGTH = 16;

    // Created as a field, so it binds to the main thread that constructs the activity. Messages
    // sent from network or timer callbacks are therefore handled where the views may be touched.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Message 100 carries a MemberInfoModel built by parseMemberInfo or
                    // parseHighLotteryInfo.
                    MemberInfoModel memberInfoModel = (MemberInfoModel) msg.obj;
                    tv_accout.setText(memberInfoModel.getMemberName());
                    tv_assigned.setText(memberInfoModel.getCreditAssigned());
                    tv_period.setText(memberInfoModel.getPeriodNumber());
                    // Uses lotteryType as the parser already set it before sending this message.
                    tv_balance.setText(lotteryType == 2 ? "可用:" : "已用:");

                    // Statuses -1 and 0 keep the countdown running with a reset and only change
                    // the caption. Status 1 stops and drops the timer and blanks the seconds. Any
                    // other value leaves the caption and the timer as they are.
                    if (memberInfoModel.getPeriodStatus() == -1) {
                        resetTime();
                        tv_periodstatus.setText("离开盘: ");
                    } else if (memberInfoModel.getPeriodStatus() == 0) {
                        resetTime();
                        tv_periodstatus.setText("离停盘: ");
                    } else if (memberInfoModel.getPeriodStatus() == 1) {
                        if (taskTimer != null) {
                            taskTimer.stopTask();
                            taskTimer = null;
                        }
                        tv_seconds.setText("");
                        tv_periodstatus.setText("已封盘");
                    }

                    // A timer starts only when none exists and the status is not 1, so repeated
                    // refreshes reuse one timer instead of stacking several. After a status 1, the
                    // next -1 or 0 starts a fresh one.
                    if (taskTimer == null) {
                        if (memberInfoModel.getPeriodStatus() != 1) {
                            taskTimer = new TaskTimer();
                            runTimeTask();
                        }
                    }
                    // Run again because the parse may have changed lotteryType since onCreate.
                    setFrequentViews();
                    break;
                // Message 101 comes from callBackLisener with the timer's value in obj. With
                // lastTimes 5: obj 3 shows 0天0小时0分2秒 and obj 5 shows all zeros. Obj 6 changes
                // nothing, and obj 7 (difference -2) reloads the visible page and fetches member
                // info again.
                case 101:
                    if (lastTimes - ((int) msg.obj) >= 0)
                        tv_seconds.setText(formatTimes(lastTimes - ((int) msg.obj)));
                    else if (lastTimes - ((int) msg.obj) == -2) {
                        // Only the page currently shown is refreshed, using reload() so it keeps
                        // its current URL.
                        if (viewPager.getCurrentItem() == 0)
                            reLoadWebView(webView1);
                        else if (viewPager.getCurrentItem() == 1)
                            reLoadWebView(webView2);
                        else if (viewPager.getCurrentItem() == 2)
                            reLoadWebView(webView3);
                        else if (viewPager.getCurrentItem() == 3)
                            reLoadWebView(webView4);
                        else if (viewPager.getCurrentItem() == 4)
                            reLoadWebView(webView5);

                        getMemberInfo();
                    }
                default:
                    break;
            }

        }
    };

    // Receives each TaskTimer callback and forwards the value to the handler as message 101, so
    // the label update happens on the main thread.
    private TaskCallBackLisener callBackLisener = new TaskCallBackLisener() {
        @Override
        public void onExecute(Object time) {
            super.onExecute(time);
            Message msg = Message.obtain();
            msg.what = 101;
            msg.obj = time;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UrlBase=getIntent().getStringExtra("url");
        findAllViews();
        initData();
        // The printer service is built only if a device address was saved earlier; otherwise it
        // stays null until onRestart finds one.
        address = getData("deviceAddress", "");
        if (!address.isEmpty())
            printDataService = new PrintDataService(MainActivity.this, address);
            // Runs whether or not an address exists, because only the previous statement belongs
            // to the if.
            lotteryType = getIntent().getIntExtra("lotteryType", 0);
        // The "lottery" extra picks the title bar colour. Any name other than the two checked gets
        // a grey bar with white text on four account labels.
        if (getIntent().getStringExtra("lottery").equals("排列五"))
            findViewById(R.id.titileBar).setBackgroundResource(R.color.colorLightGreen);
        else if (getIntent().getStringExtra("lottery").equals("七星彩"))
            findViewById(R.id.titileBar).setBackgroundResource(R.color.colorHalfPrimary);
        else {
            findViewById(R.id.titileBar).setBackgroundResource(R.color.colorLightGrap);
            ((TextView) findViewById(R.id.tv_titletagaccount)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((TextView) findViewById(R.id.tv_balance)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((TextView) findViewById(R.id.tv_accout)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((TextView) findViewById(R.id.tv_arleadyuse)).setTextColor(getResources().getColor(R.color.colorWhite));
        }
        // Hides or shows layout_frequent from the intent's lotteryType before the first member
        // info arrives.
        setFrequentViews();
    }

    // Hidden only for lotteryType 2; shown for every other value, including -1.
    private void setFrequentViews() {
        if (lotteryType == 2) {
            findViewById(R.id.layout_frequent).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_frequent).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-read on return, so a deviceAddress saved while this activity was stopped is used for
        // the next print. This covers returning from the device list that printfData opens. The
        // old connection, held statically by PrintDataService, is closed first.
        address = getData("deviceAddress", "");

        PrintDataService.disconnect();
        printDataService = null;

        if (!address.isEmpty())
            printDataService = new PrintDataService(MainActivity.this, address);

    }

    /**
     * 加载所有组件
     */
    private void findAllViews() {
        viewPager = findViewById(R.id.viewpager_content);
        btn_more =  findViewById(R.id.btn_more);
        mTabsView = findViewById(R.id.publiclisten_tab);
        tv_accout = findViewById(R.id.tv_accout);
        tv_assigned = findViewById(R.id.tv_arleadyuse);
        tv_seconds = findViewById(R.id.tv_closetime);
        tv_period = findViewById(R.id.tv_periousnumber);
        tv_periodstatus = findViewById(R.id.tv_periodstatus);
        tv_balance = findViewById(R.id.tv_balance);
        // The more button toggles the popup menu, and the btn_te button is labelled with the
        // companyName extra.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        ((Button) findViewById(R.id.btn_te)).setText(getIntent().getStringExtra("companyName"));
    }

    /**
     * 显示更多菜单
     */
    private void showMenu() {
        // Toggles one reused popup: a tap while it is shown dismisses it. The menu is built lazily
        // once, 160 dp wide converted to pixels.
        if (menuView != null && menuView.isShowing()) {
            menuView.dismiss();
        } else {
            if (menuView == null) {
                menuView = new MoreMenuView(this, SGUtils.dip2px(this, 160));
            }
            menuView.showAsDropDown(btn_more, 0, 0);
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each page is its own inflated layout holding a swipe-refresh container and a WebView.
        // The second layout's WebView uses the id webview_soonprintf rather than webview.
        RelativeLayout view1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.webview_1,
                null);
        RelativeLayout view2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.webview_2,
                null);
        RelativeLayout view3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.webview_3,
                null);
        RelativeLayout view4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.webview_4,
                null);
        RelativeLayout view5 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.webview_5,
                null);

        ScrollSwipeRefreshLayout swipeRefresh1 = (ScrollSwipeRefreshLayout) view1.findViewById(R.id
                .swipe_contain);
        ScrollSwipeRefreshLayout swipeRefresh2 = (ScrollSwipeRefreshLayout) view2.findViewById(R.id
                .swipe_contain);
        ScrollSwipeRefreshLayout swipeRefresh3 = (ScrollSwipeRefreshLayout) view3.findViewById(R.id
                .swipe_contain);
        ScrollSwipeRefreshLayout swipeRefresh4 = (ScrollSwipeRefreshLayout) view4.findViewById(R.id
                .swipe_contain);
        ScrollSwipeRefreshLayout swipeRefresh5 = (ScrollSwipeRefreshLayout) view5.findViewById(R.id
                .swipe_contain);

        webView1 = (WebView) view1.findViewById(R.id.webview);
        webView2 = (WebView) view2.findViewById(R.id.webview_soonprintf);
        webView3 = (WebView) view3.findViewById(R.id.webview);
        webView4 = (WebView) view4.findViewById(R.id.webview);
        webView5 = (WebView) view5.findViewById(R.id.webview);

        // Refresh handling is wired before loadUrl. The reload that onPullRefresh posts runs later
        // on the UI thread, after these loadUrl calls have been issued.
        onPullRefresh(swipeRefresh1, webView1);
        onPullRefresh(swipeRefresh2, webView2);
        onPullRefresh(swipeRefresh3, webView3);
        onPullRefresh(swipeRefresh4, webView4);
        onPullRefresh(swipeRefresh5, webView5);

        // List order fixes the page indexes: 0 betlist, 1 kuaida, 2 kuaixuan, 3 info and 4
        // lastbill. This matches the tab labels in initViewDatas and the index checks in the page
        // listener and the handler.
        pagerViewModels = new ArrayList<View>();
        pagerViewModels.add(view1);
        pagerViewModels.add(view2);
        pagerViewModels.add(view3);
        pagerViewModels.add(view4);
        pagerViewModels.add(view5);

        adapter = new ViewPagerAdapter(pagerViewModels);
        loadUrl(webView1, URLManager.BASEURL + "/#!betlist?from=android");
        loadUrl(webView2, URLManager.BASEURL + "/#!kuaida?from=android");
        loadUrl(webView3, URLManager.BASEURL + "/#!kuaixuan?from=android");
        loadUrl(webView4, URLManager.BASEURL + "/#!info?from=android");
        loadUrl(webView5, URLManager.BASEURL + "/#!lastbill?from=android");

        initViewDatas();
    }

    /**
     * 初始化组件数据
     */
    @SuppressLint("NewApi")
    private void initViewDatas() {
        viewPager.setAdapter(adapter);
        // A limit of 5 covers all four other pages, so none of the five WebViews is destroyed when
        // swiping.
        viewPager.setOffscreenPageLimit(5);

        // Tab order must match pagerViewModels, since the tab strip and the pager share positions.
        mTabsView.addItem("明细");
        mTabsView.addItem("快打");
        mTabsView.addItem("快选");
        mTabsView.addItem("资料");
        mTabsView.addItem("账单");

        // Opens on page 1 with its tab highlighted.
        viewPager.setCurrentItem(1);
        mTabsView.selecteItem(1);
        // Tab taps drive the pager with a smooth scroll. The resulting onPageSelected then calls
        // selecteItem back on the tab strip.
        mTabsView.setOnAnimTabsItemViewChangeListener(new AnimTabsView.IAnimTabsItemViewChangeListener() {

            @Override
            public void onChange(AnimTabsView tabsView, int oldPosition, int newPosition) {
                viewPager.setCurrentItem(newPosition, true);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each selection first blanks the page so stale content is not shown. It then
                // loads the page's fixed start URL through reLoadWebView, which also checks the
                // session and the network.
                if (position == 2) {
                    webView3.loadUrl("about:blank");
                    reLoadWebView(webView3, URLManager.BASEURL + "/#!kuaixuan?from=android");
                } else if (position == 0) {
                    webView1.loadUrl("about:blank");
                    reLoadWebView(webView1, URLManager.BASEURL + "/#!betlist?from=android");
                } else if (position == 4) {
                    webView5.loadUrl("about:blank");
                    reLoadWebView(webView5, URLManager.BASEURL + "/#!lastbill?from=android");
                } else if (position == 1) {
                    webView2.loadUrl("about:blank");
                    reLoadWebView(webView2, URLManager.BASEURL + "/#!kuaida?from=android");
                } else if (position == 3) {
                    webView4.loadUrl("about:blank");
                    reLoadWebView(webView4, URLManager.BASEURL + "/#!info?from=android");
                }
                // Keeps the tab strip in step when the user swipes instead of tapping.
                mTabsView.selecteItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * 加载网页
     *
     * @param webView      目标webview
     * @param baseViewPath 首页地址
     */
    private void loadUrl(WebView webView, String baseViewPath) {
        // JavaScript is needed for the bridge, and caching is turned off so each load fetches
        // fresh pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(baseViewPath);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes the @JavascriptInterface methods of this activity to page scripts under the name
        // "android".
        webView.addJavascriptInterface(this, "android");

        // Same-site links load in the same WebView; the super call returns false by default. Other
        // links go to any app that handles ACTION_VIEW, and if none exists the URL is only logged.
        // Returning true stops the WebView from opening the external link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSiteUrl(url)) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    SGLog.d(url);
                }
                return true;
            }
        });
    }

    /**
     * 判断地址是否属于当前站点
     *
     * @param url 目标地址
     * @return 是否同源
     */
    private boolean isSiteUrl(String url) {
        if (url == null || URLManager.BASEURL == null) {
            return false;
        }
        Uri base = Uri.parse(URLManager.BASEURL);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * 获取店名
     *
     * @return 店名
     */
    @JavascriptInterface
    public String getStoreName() {
        // Called from page scripts. Returns an empty string until a store name has been saved with
        // code "5".
        return getData("storeName", "");
    }

    /**
     * Webview接收html事件(没有参数)
     *
     * @param message
     */
    @JavascriptInterface
    public void sendMessage(final String message) {
        // Bridge calls arrive off the UI thread, so the work is posted to it. Code "1" closes the
        // activity, "3" shows page 1 and loads its start URL, and "4" refreshes member info. Code
        // "2" and any other code do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.equals("2")) {

                } else if (message.equals("1")) {
                    finish();
                } else if (message.equals("3")) {
                    viewPager.setCurrentItem(1);
                    mTabsView.selecteItem(1);
                    if (webView2 != null)
                        reLoadWebView(webView2, URLManager.BASEURL + "/#!kuaida?from=android");
                } else if (message.equals("4")) {
                    getMemberInfo();
                }
            }
        });
    }

    /**
     * Webview接收html事件
     *
     * @param message(接口)
     * @param content     (内容)
     */
    @JavascriptInterface
    public void sendMessage(final String message, final String content) {
        // Only code "5" is handled: content becomes the stored store name, which is printed at the
        // top of every ticket.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.equals("5"))
                    saveStoreData(content);
            }
        });
    }

    /**
     * Webview接收html事件
     *
     * @param message
     * @param pageIndex
     * @param pageSize
     */
    @JavascriptInterface
    public void sendMessage(final String message, final String pageIndex, final String pageSize) {
        // Code "2" starts a print job, passing the page index and size through as strings, and "1"
        // closes the activity. Code "3" shows page 1 but reloads its current URL instead of
        // loading the start URL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.equals("2")) {
                    getPrintfData(pageIndex, pageSize);
                } else if (message.equals("1")) {
                    finish();
                } else if (message.equals("3")) {
                    viewPager.setCurrentItem(1);
                    mTabsView.selecteItem(1);
                    if (webView2 != null)
                        reLoadWebView(webView2);
                }
            }
        });
    }

    /**
     * 保存店名
     *
     * @param storeName
     */
    private void saveStoreData(String storeName) {
        saveData("storeName", storeName);
    }

    @Override
    public void saveData(String key, String value) {
        // One private preferences file holds both storeName and deviceAddress; commit writes
        // synchronously before returning.
        SharedPreferences preferences = getSharedPreferences("SevenStar", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String getData(String key, String defalutValue) {
        // Returns defalutValue when the key was never saved.
        SharedPreferences preferences = getSharedPreferences("SevenStar", MODE_PRIVATE);
        return preferences.getString(key, defalutValue);
    }

    /**
     * 获取打印机数据
     *
     * @param pageIndex
     * @param pageSize
     */
    private void getPrintfData(final String pageIndex, final String pageSize) {
        SGHttpClient sgHttpClient = new SGHttpClient();
        SGRequestParams params = new SGRequestParams();
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);

        // The reply carries a serial number and the bet details under Data.
        sgHttpClient.post(URLManager.BASEURL + URLManager.GetMemberPrint, params, new
                SGJsonResponselistener(this) {
                    @Override
                    public void onSuccess(int statusCode, JSONObject content) {
                        super.onSuccess(statusCode, content);
                        // A statusCode of 1 marks success. The tickets are printed first, then, if
                        // the printer is still connected, the server is told which serial number
                        // and bet ids were printed.
                        if (statusCode == 1) {
                            // The whole response is passed to getPrintNo, which reads
                            // Data.serial_no itself, while getBetIds receives only the Data
                            // object.
                            parseprintData(content.optJSONObject("Data"));
                            if (printDataService != null && printDataService.isConnect())
                                updatePrintNo(getPrintNo(content), getBetIds(content.optJSONObject("Data")));
                        }
                    }
                });
    }

    /**
     * 修改打印状态
     *
     * @param print_no
     * @param bet_id
     */
    private void updatePrintNo(String print_no, String bet_id) {
        SGHttpClient sgHttpClient = new SGHttpClient();
        SGRequestParams params = new SGRequestParams();
        params.put("print_no", print_no);
        params.put("bet_id", bet_id);
        // The response is not inspected beyond what super.onSuccess does.
        sgHttpClient.post(URLManager.BASEURL + URLManager.UpdatePrintNo, params, new
                SGJsonResponselistener(this) {
                    @Override
                    public void onSuccess(int statusCode, JSONObject content) {
                        super.onSuccess(statusCode, content);

                    }
                });
    }

    /**
     * 获取betids
     *
     * @param dataJson
     * @return
     */
    private String getBetIds(JSONObject dataJson) {
        // Joins the bet_id values with commas and no trailing comma: ids 11, 12 and 13 give
        // "11,12,13", and an empty Details array gives "".
        JSONArray dataArray = dataJson.optJSONArray("Details");
        StringBuffer ids = new StringBuffer("");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject itemJson = dataArray.optJSONObject(i);
            if (i == dataArray.length() - 1) {
                ids.append(itemJson.optString("bet_id"));
            } else
                ids.append(itemJson.optString("bet_id") + ",");
        }
        return ids.toString();
    }

    /**
     * 获取print_no
     *
     * @param dataJson
     * @return
     */
    private String getPrintNo(JSONObject dataJson) {
        // Expects the full response, not its Data object.
        return dataJson.optJSONObject("Data").optString("serial_no");
    }

    /**
     * 解析打印机数据
     *
     * @param dataContent
     */
    private void parseprintData(JSONObject dataContent) {
        PrintDataModel dataModel = new PrintDataModel();
        // Header lines get their Chinese labels here, so parseSendData prints them as they are.
        JSONArray dataArray = dataContent.optJSONArray("Details");
        ArrayList<PrintTableItemModel> itemModels = new ArrayList<>();

        dataModel.setTitle(dataContent.optString("lottery_name"));
        dataModel.setTime("时间:" + dataContent.optString("bet_datetime"));
        dataModel.setName("会员:" + dataContent.optString("member_account"));
        dataModel.setNumber("编号:" + dataContent.optString("serial_no"));
        dataModel.setCountBet("笔数:" + dataContent.optString("RecordsCount"));
        dataModel.setCountMoney("总金额:" + dataContent.optString("TotalBetMoney"));
        dataModel.setPeriodNo("第" + dataContent.optString("period_no") + "期，3天内有效!!");

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject itemJson = dataArray.optJSONObject(i);
            PrintTableItemModel tableItemModel = new PrintTableItemModel();
            // Bets whose dict_no_type_id is 12, 13 or 14 get the 现 mark appended to their number.
            if (itemJson.optString("dict_no_type_id").equals("12") || itemJson.optString("dict_no_type_id").equals("13") || itemJson.optString("dict_no_type_id").equals("14"))
                tableItemModel.setNumber(itemJson.optString("bet_no") + "现");
            else
                tableItemModel.setNumber(itemJson.optString("bet_no"));
            tableItemModel.setOdds(itemJson.optString("odds"));
            tableItemModel.setBetmoney(itemJson.optString("bet_money"));
            itemModels.add(tableItemModel);
        }
        dataModel.setItemModels(itemModels);
        // Builds the ticket and prints it directly; nothing is returned to the caller.
        printfData(dataModel);
    }

    /**
     * 打印机打印
     *
     * @param sendData
     */
    private void printfData(PrintDataModel sendData) {
        SGLog.d(address);
        // Three outcomes follow. A saved address with at least one item connects if needed and
        // sends the text with a trailing newline. No items only shows a toast, even when no
        // printer is set. Items with no address show a warning and open
        // BluetoothDeviceListActivity.
        if (!address.isEmpty() && sendData.getItemModels().size() > 0) {
            if (!printDataService.isConnect())
                printDataService.connect();
            printDataService.send(parseSendData(sendData) + "\n");
        } else if (sendData.getItemModels().size() == 0)
            SGToast.show("暂无可打印订单", MainActivity.this);
        else {
            SGToast.show("未检测到打印机,请选择打印机", this);
            Intent searchIntent = new Intent(MainActivity.this, BluetoothDeviceListActivity.class);
            startActivity(searchIntent);
        }
    }

    /**
     * 封装数据
     *
     * @param dataModel
     * @return
     */
    private String parseSendData(PrintDataModel dataModel) {
        ArrayList<PrintTableItemModel> itemModels = dataModel.getItemModels();
        StringBuffer data = new StringBuffer("");
        // Layout order: store name, centred title, time, member, serial, column header, one row
        // per bet, count and total, then the period line, with dashed rules between the blocks.
        data.append(getData("storeName", "") + "\n\n");
        data.append("           " + dataModel.getTitle() + "           \n");
        data.append("--------------------------------\n");
        data.append(dataModel.getTime() + "\n");
        data.append(dataModel.getName() + "\n");
        data.append(dataModel.getNumber() + "\n");
        data.append("--------------------------------\n");
        // The header row goes through the same column padding as the bet rows.
        data.append(printThreeData("号码", "赔率", "金额") + "\n");
        data.append("--------------------------------\n");
        for (PrintTableItemModel tableItemModel : itemModels) {
            data.append(printThreeData(tableItemModel.getNumber(), tableItemModel.getOdds(),
                    tableItemModel.getBetmoney()) + "\n");
        }
        data.append("--------------------------------\n");
        data.append(dataModel.getCountBet() + "   " + dataModel.getCountMoney() + "\n");
        data.append("--------------------------------\n");
        data.append(dataModel.getPeriodNo() + "\n\n");
        data.append("--------------------------------\n");
        SGLog.d(data.toString());
        return data.toString();
    }

    private int getBytesLength(String msg) {
        // Widths are counted in GB2312 bytes, so each Chinese character counts as two columns and
        // each ASCII character as one.
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 下拉刷新
     */
    private void onPullRefresh(final ScrollSwipeRefreshLayout refreshLayout, final WebView view) {
        refreshLayout.setViewGroup(view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A manual pull reloads the page and refetches member info; without a network the
                // activity shows a toast and closes.
                if (SGUtils.isNetworkAvailable(MainActivity.this)) {
                    view.reload();
                    getMemberInfo();
                } else {
                    SGToast.show("网络异常,请检查网络情况后重试重新登录", MainActivity.this);
                    finish();
                }
            }
        });
        // Posted so the spinner and the reload happen after the layout is processed, which gives
        // each page a refresh indicator at start.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                view.reload();
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color
                .holo_red_light, android.R.color.holo_orange_light, android.R.color
                .holo_green_light);
        // The spinner follows load progress: it is on for any value below 100 and off at 100.
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * 获取会员信息
     */
    private void getMemberInfo() {
        SGHttpClient sgHttpClient = new SGHttpClient();
        sgHttpClient.post(URLManager.BASEURL + URLManager.GetMemberInfo, null, new
                SGJsonResponselistener(this) {

                    @Override
                    public void onSuccess(int statusCode, JSONObject content) {
                        super.onSuccess(statusCode, content);
                        // A status of 1 means success; only the first element of the Data array is
                        // used.
                        if (statusCode == 1)
                            parseMemberInfo(content.optJSONArray("Data").optJSONObject(0));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 解析会员基本
     *
     * @param content
     */
    private void parseMemberInfo(JSONObject content) {
        MemberInfoModel memberInfoModel = new MemberInfoModel();
        memberInfoModel.setMemberName(content.optString("account"));
        memberInfoModel.setSeconds(content.optString("last_seconds"));

        // A missing key gives -1, which counts as any type other than 2.
        lotteryType = content.optInt("lottery_type_value", -1);

        // Type 2 shows credit_balance; every other type shows credit_assigned.
        if (lotteryType != 2)
            memberInfoModel.setCreditAssigned(content.optString("credit_assigned"));
        else
            memberInfoModel.setCreditAssigned(content.optString("credit_balance"));

        memberInfoModel.setPeriodNumber(content.optString("period_number"));
        memberInfoModel.setPeriodStatus(content.optInt("period_status"));
        // Read again as an int for the countdown. The handler does not read the string copy kept
        // in the model.
        lastTimes = content.optInt("last_seconds");
        Message msg = Message.obtain();
        msg.what = 100;
        msg.obj = memberInfoModel;
        // Handed to the handler so view updates and timer control run on the main thread.
        handler.sendMessage(msg);
    }

    /**
     * 刷新webView
     */
    private void reLoadWebView(WebView webView) {
        // Without a network, the activity closes instead of reloading.
        if (SGUtils.isNetworkAvailable(MainActivity.this)) {
            webView.reload();
        } else {
            SGToast.show("网络异常,请检查网络情况后重试重新登录", MainActivity.this);
            finish();
        }
    }

    /**
     * 刷新webView
     */
    private void reLoadWebView(WebView webView, String path) {

        // An empty BASEURL shows a session-expired toast and calls finish.
        if (URLManager.BASEURL.equals("")) {
            SGToast.show("登录会话过期，请重新登录", MainActivity.this);
            finish();
        }
        if (SGUtils.isNetworkAvailable(MainActivity.this)) {
            webView.loadUrl(path);
        } else {
            SGToast.show("网络异常,请检查网络情况后重试重新登录", MainActivity.this);
            finish();
        }
    }

    // Does nothing when no timer exists; in that case the handler starts a new one.
    private void resetTime() {
        if (taskTimer != null)
            taskTimer.resetTimes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Member info is refreshed each time the activity becomes visible, including after
        // onRestart.
        getMemberInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks reach the handler, and closes the statically held
        // printer connection.
        if (taskTimer != null)
            taskTimer.stopTask();
        PrintDataService.disconnect();
    }

    /**
     * 计时器
     */
    private void runTimeTask() {
        // Builds a looping task with 1000 as its interval argument; each run is delivered to
        // callBackLisener.
        TaskItem taskItem = new TaskItem(TaskItem.LOOP_AlWAY, 1000);
        taskTimer.runTask(taskItem, callBackLisener);
    }

    // Splits a count of seconds into parts: 90061 gives 1天1小时1分1秒. The handler only passes values
    // it has checked to be zero or more.
    private String formatTimes(int times) {
        int days, hours, minuts, seconds;
        days = times / (24 * 60 * 60);
        hours = times % (24 * 60 * 60) / (60 * 60);
        minuts = times % (60 * 60) / 60;
        seconds = times % 60;
        return days + "天" + hours + "小时" + minuts + "分" + seconds + "秒";
    }

    /**
     * 多种打印方式处理
     *
     * @param leftText
     * @param middleText
     * @param rightText
     * @return
     */
    private String printThreeData(String leftText, String middleText, String rightText) {
        StringBuilder sb = new StringBuilder();
        int leftTextLength = 0;
        int middleTextLength = 0;
        int rightTextLength = 0;
        int marginBetweenMiddleAndRight = 0;
        int marginBetweenLeftAndMiddle = 0;
        // Example: "123456" becomes "12345..", which is 7 bytes and leaves a left gap of 16-7-2=7.
        if (leftText.length() > LEFT_TEXT_MAX_LENGTH) {
            leftText = leftText.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }
        // Worked case for the header: "号码", "赔率" and "金额" are 4 bytes each. The left gap is
        // 16-4-2=10 and the right gap is 16-(4-2)-4=10. For the row "1234", "9.5", "10", the gaps
        // are 10 and 13. A gap of zero or less adds no spaces.
        leftTextLength = getBytesLength(leftText);
        middleTextLength = getBytesLength(middleText);
        rightTextLength = getBytesLength(rightText);
        sb.append(leftText);
        // 计算左侧文字和中间文字的间隔
        marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength - 2;

        for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
            sb.append(" ");
        }
        sb.append(middleText);
        // 计算右侧文字和中间文字的间隔
        marginBetweenMiddleAndRight = RIGHT_LENGTH - (middleTextLength - 2) - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        // Drops the last character before the right text, so the header comes to 4+10+4+9+4 = 31
        // bytes and the sample row to 31 as well.
        sb.delete(sb.length() - 1, sb.length()).append(rightText);
        return sb.toString();
    }

    private void  getHighLotteryInfo() {
        SGHttpClient sgHttpClient = new SGHttpClient();
        SGRequestParams params = new SGRequestParams();
        // The current time sent as "_" gives every request a different parameter value.
        params.put("_", "" + System.currentTimeMillis());
        sgHttpClient.post(URLManager.BASEURL + URLManager.GetHighLotteryStatus, params, new SGJsonResponselistener(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                super.onSuccess(statusCode, content);
                // Unlike member info, Data here is a single object rather than an array.
                if (statusCode == 1)
                    parseHighLotteryInfo(content.optJSONObject("Data"));
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    // Works like parseMemberInfo but reads period_no and status, always uses credit_assigned and
    // leaves lotteryType unchanged, then posts message 100 in the same way.
    private void parseHighLotteryInfo(JSONObject content) {
        MemberInfoModel memberInfoModel = new MemberInfoModel();
        memberInfoModel.setMemberName(content.optString("account"));
        memberInfoModel.setSeconds(content.optString("last_seconds"));
        memberInfoModel.setCreditAssigned(content.optString("credit_assigned"));
        memberInfoModel.setPeriodNumber(content.optString("period_no"));
        memberInfoModel.setPeriodStatus(content.optInt("status"));
        lastTimes = content.optInt("last_seconds");
        Message msg = Message.obtain();
        msg.what = 100;
        msg.obj = memberInfoModel;
        handler.sendMessage(msg);
    }
}
