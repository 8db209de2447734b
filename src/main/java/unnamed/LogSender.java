/*
 * A thread that requests one log URL and logs only the response code or the error. Nothing is sent
 * until start() is called.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a log by fetching its URL (through HostSetting) on its own thread; the answer is not used.
 */
public class LogSender extends Thread {
    private final String url;

    public LogSender(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.url(url)).openConnection();
            // The connect and the read each give up after 15 seconds, so a dead host ends the
            // thread within about 30 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode is the call that sends the request and waits for the answer; the
            // body is never read.
            Log.d("bmw", "log sent: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.d("bmw", "log not sent: " + e.getMessage());
        }
    }
}
