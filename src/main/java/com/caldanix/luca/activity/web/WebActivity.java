/*
 * Shows a web page whose title and address come from the launching intent's "title" and "url"
 * extras. initViews sets up the view, its clients and the progress bar, and loadData then loads
 * the stored url, so initViews must run first or webView is still null. A progress bar tracks
 * loading and is hidden once progress passes 99.
 */
package com.caldanix.luca.activity.web;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;

public class WebActivity extends BaseActivity {

    private String pageTitle;
    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_web);
        progressBar = findViewById(R.id.web_load_progress);
        pageTitle = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        webView = ViewUtils.findViewInActivity(this, R.id.web_view);
        setTitleText(pageTitle);
        // Returning false keeps every link loading inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                return false;
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                view.canGoBack();
                view.canGoForward();
                Logger.debug("canGoBack" + view.canGoBack() + "canGoForward" + view.canGoForward());

                // Progress runs from 0 to 100, so only 100 hides the bar, and any later lower
                // value shows it again.
                if (newProgress > 99)
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
    }

    @Override
    public void loadData() {
        webView.loadUrl(url);
    }
}
