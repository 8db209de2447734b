/*
 * Asks the system media scanner to index one file. startScan opens the connection, the connected
 * callback scans the stored path, and the completion callback disconnects and drops the
 * connection. scanner is non-null from startScan until that scan completes, and each instance
 * handles only its one path.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dradalia.camerafi.LibraryLog;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private Context context;
    private String filePath;

    public MediaFileScanner(Context context, String filePath) {
        LibraryLog.s(LibraryLog.getMethodName());

        this.context = context;
        this.filePath = filePath;

        LibraryLog.e(LibraryLog.getMethodName());
    }

    public void startScan() {
        LibraryLog.s(LibraryLog.getMethodName());

        this.scanner = new MediaScannerConnection(this.context, this);
        this.scanner.connect();

        LibraryLog.e(LibraryLog.getMethodName());
    }

    @Override
    public void onMediaScannerConnected() {
        LibraryLog.s(LibraryLog.getMethodName());

        // A null MIME type lets the scanner work out the type from the file extension.
        this.scanner.scanFile(this.filePath, null);

        LibraryLog.e(LibraryLog.getMethodName());
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LibraryLog.s(LibraryLog.getMethodName());

        this.scanner.disconnect();
        this.scanner = null;

        LibraryLog.e(LibraryLog.getMethodName());
    }

}
