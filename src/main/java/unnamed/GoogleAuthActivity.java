/*
 * Signs a Google account in for the app. With no account chosen it opens the account picker; then,
 * if a network is up, it starts a profile request with itself as callback. A profile response
 * saves the channel as the session account, switches the session server to the Google one, clears
 * the first-run flag, and closes both this activity and the server selection screen. Without a
 * network it shows a notice and finishes.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.dradalia.camerafi.liveice.ServerSelectActivity;

public class GoogleAuthActivity extends BaseActivity implements AuthHelper.ApiCallback {
    protected String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // accountName is null on a fresh start, so this first call opens the account picker.
        fetchAuthToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000: // account picker
                // A cancelled pick leaves accountName null and nothing is retried; the activity
                // stays open.
                if (resultCode == RESULT_OK) {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    fetchAuthToken();
                }
                break;
            case 1001:
            case 1002:
                // Only successful results for 1001 and 1002 are handled here; any other result
                // falls through to the superclass.
                if (resultCode == RESULT_OK) {
                    handleAuthResult(resultCode, data);
                    return;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void handleAuthResult(int resultCode, Intent data) {
        if (data == null) {
            Toast.makeText(this, "Unknown error, click the button again", Toast.LENGTH_SHORT).show();
            return;
        }
        // From onActivityResult this runs only with RESULT_OK, so on that path only the retry
        // branch runs.
        switch (resultCode) {
            case RESULT_OK:
                fetchAuthToken();
                break;
            case RESULT_CANCELED:
                Toast.makeText(this, "User rejected authorization.", Toast.LENGTH_SHORT).show();
                break;
            case RESULT_FIRST_USER:
            default:
                Toast.makeText(this, "Unknown error, click the button again", Toast.LENGTH_SHORT).show();
        }
    }

    protected void fetchAuthToken() {
        // An unset account sends the user to the picker, whose result comes back into this method.
        if (accountName == null || accountName == "")
            pickAccount();
        else {
            if (isNetworkAvailable()) {
                TaskManager.getInstance().startProfileRequest(this, accountName, this);
            } else {
                Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Offers only Google-type accounts; the result returns under request code 1000.
     */
    protected void pickAccount() {
        startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null),
                1000);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return (info != null && info.isConnected());
    }

    @Override
    public void showFacebookFaqDialog(String str) {
        if(str == "profile" && UserSession.getAccountEmail() != "") {
            UserSession.refresh();
        }
    }

    @Override
    public void onResponse(String requestName, ApiResponse apiResponse) {
        if (requestName == "GetProfileOriginal") {
            ChannelInfo channelInfo = (ChannelInfo)apiResponse;
            UserSession.saveAccount(channelInfo.getChannelTitle(),
                    channelInfo.getChannelId(),
                    channelInfo.getThumbnailUrl());
            UserSession.setServer(StreamPrefs.googleServer);
            setFirstRun(false);
            finish();
            // Relies on ServerSelectActivity.instance being set; the server selection screen
            // closes along with this one.
            ServerSelectActivity.instance.finish();
        }
    }

    @Override
    public void onError(String requestName, int errorCode, String error) {

    }

    @Override
    public void onFinished() {

    }
}
