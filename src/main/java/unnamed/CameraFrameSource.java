/*
 * Bridges a camera preview to a FrameListener. open wraps a new FrameGrabber whose callback
 * forwards each preview buffer to the listener, and close stops that grabber. The lock guards the
 * listener field, so a frame delivered while open is still inside its locked block waits until the
 * listener is stored.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

public class CameraFrameSource {
    private FrameGrabber grabber;
    private FrameListener listener;
    private boolean running;
    private Object lock = new Object();

    public void open(Camera camera, final Surface surface, final FrameListener listener) {
        Log.d("bmw", "open(" + camera + ")");
        grabber = new FrameGrabber();
        grabber.setFrameCallback(new FrameGrabber.FrameCallback() {
            @Override
            public void onFrame(byte[] data) {
                // running is read before the lock is taken, so frames that arrive before open sets
                // it are dropped.
                if (running) {
                    synchronized (lock) {
                        if (CameraFrameSource.this.listener != null) {
                            CameraFrameSource.this.listener.onFrame(data);
                        }
                    }
                }
            }
        });


        synchronized (lock) {
            grabber.startPreview(camera);
            running = true;
            this.listener = listener;
        }
    }



    public void close() {
        // Does nothing if open was never called or close already ran. The listener field is left
        // set.
        if (grabber != null && running) {
            grabber.stopPreview();
            running = false;
        }
    }
}
