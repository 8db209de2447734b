/*
 * Configures an android.hardware.Camera for buffered preview callbacks and relays each filled
 * buffer to a FrameCallback. startPreview sets the fps range, adds one preallocated buffer and
 * registers a callback that hands the buffer on and then requeues it. stopPreview unregisters that
 * callback. Because one array is cycled, the same buffer is refilled for the next frame, so a
 * receiver that keeps frame data must copy it before returning.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

public class FrameGrabber {
    private Camera camera;
    private FrameCallback callback;

    public interface FrameCallback {
        void onFrame(byte[] buffer);
    }

    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public Camera.Size startPreview(Camera camera) {
        this.camera = camera;
        Camera.Size size = null;
        if (camera != null) {
            try {
                final Camera.Parameters parameters = camera.getParameters();
                // Stays {0, 0} if the supported-range query throws, and those zeros are then
                // passed to setPreviewFpsRange.
                int[] fpsRange = new int[2];
                try {
                    // Uses the last supported preview fps range
                    for (int[] r : parameters.getSupportedPreviewFpsRange()) {
                        fpsRange[0] = r[0];
                        fpsRange[1] = r[1];
                    }
                } catch (RuntimeException e) {
                    Log.i("bmw", "VideoFrameGrabber.start() RuntimeException : " + e.getMessage());
                }

                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                camera.setParameters(parameters);
                size = parameters.getPreviewSize();
                // The buffer length is width × height × bits per pixel of the preview format. For
                // example, 640×480 at 12 bits gives 3,686,400 bytes.
                camera.addCallbackBuffer(new byte[((size.width * size.height) * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()))]);
                camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (FrameGrabber.this.callback != null) {
                            FrameGrabber.this.callback.onFrame(data);
                        }
                        // The buffer is requeued only after the callback returns, so no new frame
                        // is filled until the receiver has finished with this one.
                        camera.addCallbackBuffer(data);
                    }
                });
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                Log.i("bmw", "VideoFrameGrabber.start() RuntimeException : " + e2.getMessage());
            } catch (OutOfMemoryError e3) {
                e3.printStackTrace();
                Log.i("bmw", "VideoFrameGrabber.start() OutOfMemoryError : " + e3.getMessage());
            }
        } else {
            Log.d("bmw", "start(" + camera + ")");
        }
        return size;
    }

    public void stopPreview() {
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallbackWithBuffer(null);
                // Clearing the field makes a second stopPreview a no-op. If the unregister call
                // throws, the field is kept.
                this.camera = null;
                Log.i("bmw", "camera.setPreviewCallbackWithBuffer(null)");
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.i("bmw", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ setPreviewCallbackWithBuffer(null) RuntimeException : " + e);
            }
        }
    }
}
