/*
 * Hosts a bundled HTML page in a WebView and bridges it both ways. The button runs a JavaScript
 * function in the page, and the page can call startFunction to open BluetoothDeviceListActivity.
 * findViews must run before initWebView and setViewEvents, because both use the views it finds.
 */
package com.brasaren.fiveseven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.ui.base.BaseActivity;

public class TestHtmlActivity extends BaseActivity{

    private WebView webView;
    private Button btn_test;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testhtml);
        findViews();
        initWebView();
        setViewEvents();
    }

    private void findViews() {
        webView = findViewById(R.id.webview);
        btn_test = findViewById(R.id.btn_test);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for both the javascript: URL call and the bridge object to
        // work.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/testbluetooth.html");
        // Exposes this activity to the page as the object "android"; only methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(this,"android");
    }

    private void setViewEvents() {
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:javascript:javacalljswith('from android')");
            }
        });
    }


    // Called from the page's JavaScript; opens the Bluetooth device list
    @JavascriptInterface
    public void startFunction(String str) {
        // Bridge calls arrive on a WebView background thread, so the activity start is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent searchIntent = new Intent(TestHtmlActivity.this, BluetoothDeviceListActivity.class);
                startActivity(searchIntent);
            }
        });

    }
}
