/*
 * Displays a web page passed by intent in a full-screen WebView, and on the back key steps back
 * through the page history before letting the activity close.
 */
package com.norraro.musicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yello.musicplayer.R;

/**
 * Shows the page at the KEY_URL extra, such as the site a push message carries.
 */
public class ShowUrlActivity extends Activity {
    public static final String TAG = ShowUrlActivity.class.getSimpleName();

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_url);
        mWebView = (WebView) findViewById(R.id.webview);
        // Without a WebViewClient, following a link would hand the URL to another app instead of
        // loading it here.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("KEY_URL"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no page to go back to, back falls through to the default handling, which
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
