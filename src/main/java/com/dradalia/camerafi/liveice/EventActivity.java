/*
 * Full-screen screen that shows an event web page for the configured category, with a background
 * image and progress bar over it. The cover is hidden only once both the page has finished loading
 * and five seconds have passed. Either of those two events can come second, and that one does the
 * hiding. Any link the page navigates to opens outside the app and closes this screen. The exit
 * button can record that the event was dismissed, and closes the intro screen along with this one.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dradalia.camerafi.liveice.intro.IntroActivity;

import unnamed.HostSetting;

public class EventActivity extends Activity {

    WebView webView;

    private ImageView backgroundImage;
    private ProgressBar progressBar;

    /**
     * Set after the 5-second delay; onPageFinished reads it to decide whether it is the later of
     * the two events.
     */
    private boolean timeoutElapsed = false;
    /**
     * Set by onPageFinished; the 5-second runnable reads it for the same reason.
     */
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_event);

        webView = (WebView) findViewById(R.id.webViewEvent);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openInBrowser(Uri.parse(url));
                // Returning true stops the WebView from loading the URL itself, so only the first
                // page is ever shown inside it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is made visible at once, but the cover stays on top until the delay has
                // also passed.
                webView.setVisibility(View.VISIBLE);
                pageFinished = true;
                if (timeoutElapsed) {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the WebView's normal handling.
                return false;
            }
        });
        // When no config has been loaded the path segment is "common", e.g.
        // ".../event/live/common/event.html".
        String url = HostSetting.url(String.format("http://www.app.example/event/live/%s/event.html", IntroActivity.appConfig == null ? "common" : IntroActivity.appConfig.getCategory()));

        webView.loadUrl(url);
        ((ImageView) findViewById(R.id.imageViewExit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded config (no intro has run in this process) nothing is stored,
                // and there may be no intro to close.
                if (((CheckBox) findViewById(R.id.checkBoxAgain)).isChecked() && IntroActivity.appConfig != null)
                    IntroActivity.appConfig.markEventDismissed(EventActivity.this);
                // Closes the intro screen too when one is still alive, so exiting does not return
                // to it.
                if (IntroActivity.instance != null)
                    IntroActivity.instance.finish();
                finish();
            }
        });
        this.backgroundImage = (ImageView) findViewById(R.id.ImageViewIntroBackground);
        progressBar = (ProgressBar) findViewById(R.id.progressBarEvent);
        scheduleTimers();
    }

    private void openInBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        // This screen closes once the browser intent has been started.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on this screen
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Only the first back press is consumed here; repeated key events go to the default
            // handling.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Timeline examples: if the page finishes at 2 s, the progress bar appears at 3 s and the
     * cover is hidden at 5 s. If the page finishes at 8 s, the flag is set at 5 s and
     * onPageFinished hides the cover at 8 s. Both Handlers are created on the UI thread and so
     * post to its looper. That is the thread the WebViewClient callbacks run on, so the two flags
     * are never touched from two threads at once.
     */
    private void scheduleTimers() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutElapsed = true;
                if (pageFinished) {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }
        }, 5000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown unconditionally at 3 s; it stays up until the later of page load and the
                // 5-second mark hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
        }, 3000);
    }
}
