package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dradalia.camerafi.vl;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private Context context;
    private String filePath;

    public MediaFileScanner(Context context, String filePath) {
        vl.s(vl.getMethodName());

        this.context = context;
        this.filePath = filePath;

        vl.e(vl.getMethodName());
    }

    public void startScan() {
        vl.s(vl.getMethodName());

        this.scanner = new MediaScannerConnection(this.context, this);
        this.scanner.connect();

        vl.e(vl.getMethodName());
    }

    @Override
    public void onMediaScannerConnected() {
        vl.s(vl.getMethodName());

        this.scanner.scanFile(this.filePath, null);

        vl.e(vl.getMethodName());
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        vl.s(vl.getMethodName());

        this.scanner.disconnect();
        this.scanner = null;

        vl.e(vl.getMethodName());
    }

}
