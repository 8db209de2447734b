/*
 * Talks to the license service through AbstractHttpTask. checkSerialKey authenticates a key and
 * email pair, while fetchSerialKey and fetchSerialKeyInfo query by email or by key. requestType
 * remembers the last call so the shared onSuccess knows how to read the reply; only authentication
 * replies are acted on. An authentication result is saved to default SharedPreferences under the
 * keys SerialKeyUtils.loadSerialKeyInfo reads, and it sets MainActivity.licensed. Whether dialog
 * is null switches between an interactive flow, which shows alerts and dismisses the dialog, and a
 * silent one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseRequest extends AbstractHttpTask {
    private final String serialKeyAuthUrl = "http://www.service.example/serialkey/serialkey-auth.php";
    private final String fetchSerialKeyUrl = "http://www.service.example/serialkey/fetch-serialkey.php";
    private final String fetchSerialKeyInfoUrl = "http://www.service.example/serialkey/fetch-serialkey-info.php";
    /**
     * Non-null marks an interactive check: errors are shown as alerts and success dismisses it.
     */
    protected AlertDialog dialog;
    protected Boolean dialogEnabled;
    private String email;
    private int requestType;
    private String serialKey;
    /**
     * Its onComplete is called only after a successful check that has a dialog.
     */
    PurchaseManager.PurchaseCallback callback;

    public LicenseRequest(Context context) {
        super(context);
    }

    /**
     * Leaves in place any callback stored by an earlier call on this instance.
     */
    public void checkSerialKey(String serialKey, String email, AlertDialog dialog, Boolean dialogEnabled) {
        this.serialKey = serialKey;
        this.email = email;
        this.dialog = dialog;
        this.dialogEnabled = dialogEnabled;
        authenticate();
    }

    public void checkSerialKey(String serialKey, String email, AlertDialog dialog, Boolean dialogEnabled, PurchaseManager.PurchaseCallback callback) {
        this.serialKey = serialKey;
        this.email = email;
        this.dialog = dialog;
        this.dialogEnabled = dialogEnabled;
        this.callback = callback;
        authenticate();
    }

    private void authenticate() {
        // 0 tells onSuccess to treat the reply as an authentication result; the fetch calls use 1
        // and 2.
        this.requestType = 0;
        addRequest(sendRequest(getClient(), serialKeyAuthUrl, getHeaders(), buildAuthParams(), createResponseHandler()));
    }

    public void fetchSerialKey(String email) {
        this.requestType = 1;
        addRequest(sendRequest(getClient(), fetchSerialKeyUrl, getHeaders(), buildEmailParams(email), createResponseHandler()));
    }

    public void fetchSerialKeyInfo(String serialKey) {
        this.requestType = 2;
        addRequest(sendRequest(getClient(), fetchSerialKeyInfoUrl, getHeaders(), buildSerialKeyParams(serialKey), createResponseHandler()));
    }

    private HttpEntity buildAuthParams() {
        UrlEncodedFormEntity e = null;
        ArrayList<NameValuePair> nvps = new ArrayList();
        // Sends the key and email stored by checkSerialKey, not method arguments.
        nvps.add(new BasicNameValuePair("SERIALKEY", this.serialKey));
        nvps.add(new BasicNameValuePair("EMAIL", this.email));
        try {
            e = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return e;
    }

    private HttpEntity buildEmailParams(String email) {
        UrlEncodedFormEntity e = null;
        ArrayList<NameValuePair> nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("EMAIL", email));
        try {
            e = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return e;
    }

    private HttpEntity buildSerialKeyParams(String serialKey) {
        UrlEncodedFormEntity e = null;
        ArrayList<NameValuePair> nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("SERIALKEY", serialKey));
        try {
            e = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return e;
    }

    /**
     * Saves the stored key and email together with the result. commit writes synchronously before
     * returning.
     */
    private void saveSerialKeyInfo(Boolean isKeyAuth, String expiryDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString("serialkey", this.serialKey);
        editor.putString("email", this.email);
        editor.putBoolean("isKeyAuth", isKeyAuth.booleanValue());
        editor.putString("expiryDate", expiryDate);
        editor.commit();
    }

    @Override
    protected void onNetworkError() {
        // Only interactive checks report a lost connection; a silent check leaves the saved state
        // and the license flag unchanged.
        if (this.dialog != null) {
            showMessage(this.context.getString(R.string.internet_not_available));
        }
    }

    @Override
    protected void onSuccess(String content) {
        String enabledFunc;
        String resultMsg;
        String resultCode;
        String expiryDate;
        if (content != null) {
            if (this.requestType == 0) {
                enabledFunc = null;
                resultMsg = null;
                resultCode = null;
                expiryDate = null;
                // Fields are read in order, so one missing field leaves it and every later one
                // null. For example, a reply with resultMsg and resultCode but no expiryDate still
                // reaches the success branch, with expiryDate and enabledFunc null.
                try {
                    JSONObject j = new JSONObject(content);
                    resultMsg = j.getString("resultMsg");
                    resultCode = j.getString("resultCode");
                    expiryDate = j.getString("expiryDate");
                    enabledFunc = j.getString("enabledFunc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing resultMsg, or any value other than "success" or "fail", changes
                // nothing.
                if (resultMsg != null) {
                    if (resultMsg.equals("success")) {
                        saveSerialKeyInfo(Boolean.valueOf(true), expiryDate);
                        applyLicense(enabledFunc);
                    } else if (resultMsg.equals("fail")) {
                        // Only a silent check records a failure, so a failed attempt typed into
                        // the dialog does not overwrite the saved key.
                        if (this.dialog == null) {
                            saveSerialKeyInfo(Boolean.valueOf(false), expiryDate);
                        }
                        showFailureMessage(resultCode);
                    }
                }
            } else if (this.requestType == 1) {
                Log.d("bmw", "getSerialkey task response received");
            } else if (this.requestType == 2) {
                Log.d("bmw", "getSerialkey task response received");
            }
        }
    }

    @Override
    protected void onFailure(String content) {
        // Failure replies are only logged and show no alert, unlike network errors in interactive
        // checks.
        Log.d("bmw", "onFailureed response: " + content);
    }

    /**
     * With a dialog, resultCode must be non-null because equals is called on it. Codes 10, 11 and
     * 13 each select a string; 12 or any other code shows an empty message. Without a dialog the
     * global license flag is cleared instead.
     */
    protected void showFailureMessage(String resultCode) {
        if (this.dialog != null) {
			String message = "";
			DebugLog.l(DebugLog.getMethodName(), "resultCode : %s", new Object[]{resultCode});
			if (resultCode.equals("10")) {
				message = this.context.getString(R.string.try_again_enter_coupon_email);
			} else if (resultCode.equals("11")) {
				message = this.context.getString(R.string.coupon_code_already_use);
			} else if (!resultCode.equals("12") && resultCode.equals("13")) {
				message = this.context.getString(R.string.license_has_expired);
			}
            showMessage(message);
        } else {
            MainActivity.licensed = false;
        }
    }

    /**
     * The license flag is set in both flows, but the dialog is dismissed and the callback run only
     * in the interactive one.
     */
    protected void applyLicense(String enabledFunc) {
        MainActivity.licensed = true;
        if (this.dialog != null) {
            this.dialog.dismiss();
            if (callback != null) callback.onComplete();
        }
    }

    /**
     * A new alert is built on context each time, so context must be able to display a dialog, such
     * as an Activity.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(this.context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
