/*
 * Runs the device-code sign-in for a Google account. It shows a code layout and a progress dialog,
 * asks OAuthClient for a device code and a user code on a worker thread, then shows the user code
 * and polls for a token at the server's interval until access is granted. The WebView with
 * Google's device page is built up front but is attached only when the layout reports a link
 * click. Once tokens arrive, a Credential is stored and a channel-list request starts with this
 * activity as callback; a GetProfile response removes the sign-in views and cookies, saves the
 * channel account and marks the device authorized.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.api.client.auth.oauth2.Credential;
import com.dradalia.camerafi.liveice.R;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAuthActivity extends BaseActivity implements AuthHelper.ApiCallback, GoogleDeviceAuthorizationLayout.GoogleDeviceAuthorizationCallback {
    protected String accountName;
    protected WebView webView;
    protected GoogleDeviceAuthorizationLayout deviceAuthView;
    protected boolean loaded = false;
    protected String verificationUrl;
    /**
     * Sent with every poll; requestDeviceCode sets it before the first poll is scheduled.
     */
    protected String deviceCode;
    protected String userCode;
    protected int expiresIn;
    /**
     * Milliseconds between polls, taken from the server's interval in seconds and raised by 2000
     * on each slow_down reply.
     */
    protected int pollIntervalMs;
    protected String extraText;
    /**
     * Self reference used by the poll thread, which needs a Context for the credential store.
     */
    private DeviceAuthActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    /**
     * Must run on a thread with a Looper, normally the main thread, because requestDeviceCode
     * creates a Handler and the views are built here. The WebView is created detached;
     * onLinkClicked adds it.
     */
    public synchronized void startDeviceAuthorization(String accountName) {
        this.accountName = accountName;
        webView = new WebView(DeviceAuthActivity.this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pages under this store address are hidden as soon as they start loading, so they
                // are not shown inside the sign-in view.
                if (url.startsWith("http://shop-global.example/")) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        String emailExplicit = "";
        // Only Gmail account names are passed to the device page, as an Email fragment; any other
        // name, or null, loads the bare page.
        if (accountName != null && accountName.contains("@gmail.com")) {
            emailExplicit = "#Email=" + accountName;
        }
        String google_device_url = "https://www.google.com/device" + emailExplicit;

        webView.loadUrl(google_device_url);
        deviceAuthView = new GoogleDeviceAuthorizationLayout(this);
        deviceAuthView.setGoogleDeviceAuthorizationLayoutCallback(DeviceAuthActivity.this);

        addContentView(deviceAuthView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The dialog must exist before the worker starts, because the worker's dismissProgress
        // closes only the dialog that AuthHelper holds at that moment.
        showProgress();

        requestDeviceCode();
    }

    public void clearWebView() {
        if (webView != null) {
            // The WebView is attached only after onLinkClicked; before that getParent returns
            // null, and the cast-and-remove throws, which is caught and logged.
            try {
                ((ViewManager) webView.getParent()).removeView(webView);
            } catch (Exception e) {
                Log.d("bmw", "Exception: " + e);
            }
            ((ViewManager) deviceAuthView.getParent()).removeView(deviceAuthView);
            webView.clearCache(true);
            // Clear cookies.
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieSyncMgr.sync();
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
            // With the fields set to null, a second call does nothing.
            webView = null;
            loaded = false;
            deviceAuthView = null;
        }
    }

    @Override
    public void onResponse(String requestName, ApiResponse apiResponse) {
        // A profile response ends the flow: the sign-in views go away, then the account is saved
        // and the device is flagged as authorized.
        if (requestName == "GetProfile") {
            clearWebView();
            ChannelInfo channelInfo = (ChannelInfo) apiResponse;
            UserSession.saveAccount(channelInfo.getChannelTitle(), channelInfo.getChannelId(), channelInfo.getThumbnailUrl());
            AuthHelper.setDeviceAuthorized(this, true);
        }
    }

    private void requestDeviceCode() {
        // Both handlers bind to the Looper of the thread that creates them. The code display and
        // every poll's scheduling therefore run on that thread; each poll itself runs on a worker.
        final Handler h = new Handler() {
            public void handleMessage(Message mesg) {
                // Runs on the Handler's thread, so the view update happens there; the first poll
                // waits one full interval after the code is shown.
                deviceAuthView.setTextCode(userCode);
                pollHandler.postDelayed(pollRunnable, pollIntervalMs);
            }
        };
        Thread t = new Thread() {
            public void run() {
                try {
                    JSONObject deviceCodeJson = OAuthClient.requestDeviceCode();
                    dismissProgress();
                    verificationUrl = deviceCodeJson.getString("verification_url");
                    expiresIn = deviceCodeJson.getInt("expires_in");
                    pollIntervalMs = deviceCodeJson.getInt("interval");
                    // The server gives seconds; for example, an interval of 5 becomes 5000 ms.
                    pollIntervalMs *= 1000;
                    deviceCode = deviceCodeJson.getString("device_code");
                    userCode = deviceCodeJson.getString("user_code");
                    Message mesg = h.obtainMessage();
                    h.sendMessage(mesg);
                } catch (Exception e) {
                    dismissProgress();
                    Log.d("bmw", "Exception e: " + e);
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll is a network request, so it runs on a worker, not on pollHandler's looper.
            new Thread() {
                public void run() {
                    pollForToken();
                }
            }.start();
        }
    };

    private Handler pollHandler = new Handler();

    /**
     * Runs on a worker thread. Pending, slow_down and unknown-host outcomes post the next poll to
     * pollHandler; a token reply, or any other reply, ends the loop.
     */
    private void pollForToken() {
        JSONObject tokenJson = null;
        try {
            tokenJson = OAuthClient.pollToken(deviceCode);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A lookup failure counts as temporary and is retried at the same interval.
            pollHandler.postDelayed(pollRunnable, pollIntervalMs);
            return;
        }
        if (isAuthorizationPending(tokenJson)) {
            pollHandler.postDelayed(pollRunnable, pollIntervalMs);
        } else if (isSlowDown(tokenJson)) {
            // The longer delay applies to every later poll; for example, 5000 ms becomes 7000,
            // then 9000 after a second slow_down.
            pollIntervalMs += 2000;
            pollHandler.postDelayed(pollRunnable, pollIntervalMs);
        } else {
            // Any other reply, such as an error other than the two checked above, has no
            // access_token and lands in the JSONException branch, which shows the error and
            // schedules no further poll.
            try {
                String accessToken = tokenJson.getString("access_token");
                long expiresInSeconds = tokenJson.getLong("expires_in");
                // The value is discarded, but a reply without token_type still throws and takes
                // the error branch.
                tokenJson.getString("token_type");
                String refreshToken = tokenJson.getString("refresh_token");
                // Drops any poll still queued, so none runs once the token is in hand.
                pollHandler.removeCallbacks(pollRunnable);

                Credential credential = OAuthClient.buildCredential(accessToken);

                // With a null credential nothing is stored and no channel request starts, so the
                // flow stops without a message.
                if (credential != null) {
                    credential.setAccessToken(accessToken);
                    credential.setExpiresInSeconds(Long.valueOf(expiresInSeconds));
                    credential.setExpirationTimeMilliseconds(Long.valueOf(expiresInSeconds * 1000L));
                    credential.setRefreshToken(refreshToken);
                    final SharedPreferencesCredentialStore credentialStore = new SharedPreferencesCredentialStore(activity);
                    credentialStore.store2("", credential);
                    requestChannelList(credential.getAccessToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(getString(R.string.an_error_has_occurred_in_the_user_authentication));
            }
        }
    }

    /**
     * A reply without an error key makes getString throw, which is caught and gives false; only
     * the exact value authorization_pending gives true.
     */
    private boolean isAuthorizationPending(JSONObject tokenJson) {
        String message = null;
        try {

            message = tokenJson.getString("error");
            if (message != null && message.equals("authorization_pending")) {
                return true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only for an error value of slow_down; a reply with no error key gives false.
     */
    private boolean isSlowDown(JSONObject tokenJson) {
        String message = null;
        try {
            message = tokenJson.getString("error");
            if (message != null && message.equals("slow_down")) {
                return true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return false;
    }

    /**
     * The results of this request come back through this activity's ApiCallback methods, with
     * accountName passed along.
     */
    private void requestChannelList(final String accessToken) {
        TaskManager.getInstance().startListRequest(DeviceAuthActivity.this, accountName, accessToken, DeviceAuthActivity.this);
    }

    @Override
    public void showFacebookFaqDialog(String str) {

    }

    /**
     * The dialog is shared through a static field in AuthHelper. It is dismissed and cleared only
     * while showing and while its activity is not finishing; otherwise the reference stays in
     * place.
     */
    protected void dismissProgress() {
        if (AuthHelper.progressDialog != null) {
            if (AuthHelper.progressDialog != null && AuthHelper.progressDialog.isShowing() && !AppUtils.isActivityFinishing(AuthHelper.progressDialog.getContext())) {
                AuthHelper.progressDialog.dismiss();
                AuthHelper.progressDialog = null;
            }
        }
    }

    protected void showProgress() {
        // Replaces whatever dialog AuthHelper held; it cannot be cancelled, so it stays up until
        // dismissProgress closes it.
        AuthHelper.progressDialog = new Dialog(this, R.style.Loading);
        AuthHelper.progressDialog.setCancelable(false);
        AuthHelper.progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AuthHelper.progressDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (deviceAuthView != null) {
                deviceAuthView.setOrientation(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (deviceAuthView != null) {
                deviceAuthView.setOrientation(false);
            }
        }
    }

    @Override
    public void onLinkClicked() {
        // Needs startDeviceAuthorization to have built the WebView; adding the same view a second
        // time would throw because it already has a parent.
        addContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onError(String requestName, int errorCode, String error) {

    }

    @Override
    public void onFinished() {

    }
}
