/*
 * Pairs an access token with its refresh token as an immutable value. It also keeps two pieces of
 * process-wide sign-in state: a static dialog slot and a preference flag written through
 * setDeviceAuthorized. The nested ApiCallback reroutes task results, errors and event closes to
 * the sign-in screens' method names.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * One signed-in Google account's tokens, and the sign-in state shared by the sign-in screens: the
 * one progress dialog they show and whether this device has been authorised.
 */
public class AuthHelper {
    /**
     * Key of the authorised flag in the default shared preferences; whatever reads the flag must
     * use this same key.
     */
    public static final String DEVICE_AUTHORIZED_KEY = "DeviceAuthorized";

    /** Shown by whichever sign-in screen is waiting; null when none is. */
    public static Dialog progressDialog;

    private final String accessToken;
    private final String refreshToken;

    public AuthHelper(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns, and a call on
     * the main thread blocks that thread for the disk write.
     */
    public static void setDeviceAuthorized(Context context, boolean authorized) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(DEVICE_AUTHORIZED_KEY, authorized).commit();
    }

    /**
     * The sign-in screens' callback. They get the tasks' answers under these names: a result as
     * onResponse, an error as onError, a closed event as onFinished.
     */
    public interface ApiCallback extends AuthDialogs.ApiCallback {
        void onResponse(String requestName, ApiResponse response);

        void onError(String requestName, int errorCode, String error);

        void showFacebookFaqDialog(String str);

        void onFinished();

        /**
         * Overriding these three means that, for sign-in screens, the task path no longer reaches
         * onBroadcastCreated, onBroadcastError or onRetry. onTaskStart is not overridden, so it
         * still reaches onSignedIn.
         */
        @Override
        default void onTaskResult(String taskName, ApiResponse response) {
            onResponse(taskName, response);
        }

        @Override
        default void onTaskError(String taskName, int errorCode, String error) {
            onError(taskName, errorCode, error);
        }

        @Override
        default void onChatClosed() {
            onFinished();
        }
    }
}
