/*
 * Builds a Google sign-in URL whose continue parameter is the encoded sign-up page, adds the
 * encoded email when one was given, and loads the result through HostSetting.url in a WebView with
 * JavaScript enabled.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.HostSetting;

/**
 * Opens YouTube's live-streaming sign-up page in the app for the account given in the "email"
 * extra (CreateBroadcastDialog.openLoginWebview).
 */
public class WebviewActivity extends Activity {
    public static final String SIGNUP_URL = "https://www.youtube.com/live_streaming_signup";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String email = getIntent().getStringExtra("email");
        String url = "https://accounts.google.com/ServiceLogin?continue=" + Uri.encode(SIGNUP_URL);
        // A missing or empty extra leaves out the Email parameter.
        if (email != null && !email.equals("")) url += "&Email=" + Uri.encode(email);
        webView.loadUrl(HostSetting.url(url));
    }
}
