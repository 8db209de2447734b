// Stand-in for Google Play services' account token service (com.google.android.gms/.auth.GetToken), for runs and tests here.
package com.google.android.gms.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import replacements.ReplacementServer;

/**
 * Stand-in for the token service in Google Play services that GoogleAuthUtil.getToken binds to.
 * The host binds it in place of the service (AppHost). It signs no one in and asks for no consent:
 * the account asked for gets an access token that the Google replacement grants and takes
 * (ReplacementServer.grantToken).
 */
public class GetToken extends Binder {
    private static final String DESCRIPTOR = "com.google.android.auth.IAuthManagerService";
    private static final int GET_TOKEN = 5;
    private final ReplacementServer google;

    public GetToken(ReplacementServer google) {
        this.google = google;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != GET_TOKEN)
            return false;
        data.enforceInterface(DESCRIPTOR);
        Bundle details = new Bundle();
        details.putParcelable("TokenData", new TokenData(1, google.grantToken(), null, false, false, null, null));
        Bundle answer = new Bundle();
        answer.putBundle("tokenDetails", details);
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
