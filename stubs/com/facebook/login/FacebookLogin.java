// Stand-in for Facebook's login (the user signing in to Facebook on the device), for runs and tests here.
package com.facebook.login;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for Facebook's login. No login screen is shown and no one is asked: the device's
 * Facebook user (the Graph replacement's "me", 100000000000001, named "Stand-in User") is signed
 * in at once with a new access token, which the Graph replacement takes as any non-empty token.
 */
public class FacebookLogin {
    public static final String USER_ID = "100000000000001";
    public static final String USER_NAME = "Stand-in User";

    public interface Callback {
        void onLogin(String userId, String accessToken, String name);
    }

    public static void logIn(Activity activity, Callback callback) {
        callback.onLogin(USER_ID, "EAA" + UUID.randomUUID().toString().replace("-", ""), USER_NAME);
    }
}
