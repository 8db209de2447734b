/*
 * Runs Google's device sign-in over plain HttpURLConnection form posts. requestDeviceCode gets the
 * codes to show the user, then pollToken is called again and again with the device code until its
 * answer holds an access_token instead of an error. buildCredential turns that token into a
 * Credential for the YouTube calls. Every URL goes through HostSetting.url, and both network calls
 * block, so they have to run off the main thread.
 */
package unnamed;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in for devices without a browser (OAuth 2.0 device flow): ask for a device code and
 * a user code, then poll the token endpoint until the user has approved the code on
 * www.google.com/device.
 */
public class OAuthClient {
    /**
     * The client id and secret are sent with every token request, and the credential adds them to
     * each renewal.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * The YouTube scope, asked for in the device code request; ProfileTask also uses it with an
     * "oauth2:" prefix.
     */
    public static final String SCOPE = "https://www.googleapis.com/auth/youtube";
    private static final String DEVICE_CODE_URL = "https://oauth2.googleapis.com/device/code";
    private static final String TOKEN_URL = "https://oauth2.googleapis.com/token";

    /**
     * Transport and JSON factory shared by every Credential that buildCredential makes.
     */
    static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /** Keys: device_code, user_code, verification_url, expires_in, interval (seconds). */
    public static JSONObject requestDeviceCode() throws IOException, JSONException {
        // The form carries only the client id and the scope; the answer's device_code goes to
        // pollToken, and user_code is what the user types.
        return post(DEVICE_CODE_URL, "client_id=" + encode(CLIENT_ID) + "&scope=" + encode(SCOPE));
    }

    /**
     * The token answer (access_token, expires_in, refresh_token, token_type), or {"error": ...}:
     * authorization_pending until the user approves, slow_down, or what went wrong.
     */
    public static JSONObject pollToken(String deviceCode) throws UnknownHostException {
        // An unknown host is rethrown so the caller can tell a missing network from a sign-in
        // error; any other I/O or JSON failure becomes an {"error": message} object, with "null"
        // when the exception has no message.
        try {
            return post(TOKEN_URL, "client_id=" + encode(CLIENT_ID) + "&client_secret=" + encode(CLIENT_SECRET)
                    + "&device_code=" + encode(deviceCode)
                    + "&grant_type=" + encode("urn:ietf:params:oauth:grant-type:device_code"));
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException | JSONException e) {
            JSONObject error = new JSONObject();
            try {
                // put throws only for a null key or a non-finite number, so with this string value
                // the catch below is not reached.
                error.put("error", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
            return error;
        }
    }

    /** A credential that sends accessToken and renews it at the token endpoint with its refresh token. */
    public static Credential buildCredential(String accessToken) {
        // The credential signs requests with a Bearer Authorization header, and any refresh goes
        // to the token URL with the client id and secret as form parameters.
        return new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                .setTransport(TRANSPORT)
                .setJsonFactory(JSON_FACTORY)
                .setTokenServerUrl(new GenericUrl(HostSetting.url(TOKEN_URL)))
                .setClientAuthentication(new ClientParametersAuthentication(CLIENT_ID, CLIENT_SECRET))
                .build()
                .setAccessToken(accessToken);
    }

    private static String encode(String value) throws IOException {
        // A null value is sent as an empty parameter instead of throwing.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** Posts a form and reads the JSON answer, error answers (400, 428) included. */
    private static JSONObject post(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above are read from the error stream, where the endpoint's JSON
            // error such as authorization_pending comes, so they are parsed like a success instead
            // of throwing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // An empty or non-JSON body throws JSONException, which pollToken turns into an error
            // object.
            return new JSONObject(read(in));
        } finally {
            // Runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; up to 4096 bytes are
        // copied at a time.
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        in.close();
        // The bytes are decoded only once all of them are in, so a character split across two
        // reads stays whole.
        return body.toString("UTF-8");
    }
}
