/*
 * Keeps at most one scanner connection at a time for the whole process. getInstance connects only
 * when no scan is pending. The shared client scans scanPath once connected, then disconnects and
 * clears instance when the scan completes. A call made while a scan is pending returns the
 * existing instance, and the path it passes is ignored.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class SharedMediaScanner extends MediaScannerConnection {

    private static String scanPath;
    private static SharedMediaScanner instance = null;
    private SharedMediaScanner(Context context, MediaScannerConnectionClient client) {
        super(context, client);
    }

    private static MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient() {

        // Called when a connection to the MediaScanner service has been established;
        // the MIME type is left null
        @Override
        public void onMediaScannerConnected() {
            instance.scanFile(scanPath, null);
        }

        // Called when the media scanner has finished scanning a file
        @Override
        public void onScanCompleted(String path, Uri uri) {
            instance.disconnect();
            instance = null;
        }
    };

    /**
     * The context is used only when a new connection has to be created.
     */
    public static SharedMediaScanner getInstance(Context context, String path) {

        if (instance == null) {
            scanPath = path;
            instance = new SharedMediaScanner(context, scanClient);
            instance.connect();
        }
        return instance;
    }

}
