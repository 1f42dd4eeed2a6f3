/*
 * Screen opened from the More menu that shows the "title" extra in its header and loads the "url"
 * extra in a WebView, closing on its back button.
 */
package com.brasaren.fiveseven.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.ui.base.BaseActivity;

/**
 * 更多菜单打开的网页: 显示 title, 加载 url
 */
public class MoreWebViewActivity extends BaseActivity {

    /**
     * Scripts are switched on deliberately so the loaded pages can run JavaScript; the annotation
     * only silences the lint warning about it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morewebview);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links that are tapped open inside this WebView rather than in
        // a separate browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves the screen at once; it does not step back through the
                // WebView's page history.
                finish();
            }
        });
    }
}
