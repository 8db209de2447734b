/*
 * Keeps one Camera in a static field shared by every caller, so openCamera opens a camera only
 * when none is held and otherwise returns the held one, even if a different id is passed.
 * getCamera returns null until a camera is opened and again after releaseCamera.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

public class CameraHolder {
    private static Camera camera = null;

    public static Camera openCamera() {
        return openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera openCamera(int cameraId) {
        if(camera==null) {
            Log.d("appCamera", "CameraUtils.open S->");
            camera = Camera.open(cameraId);
            Log.d("appCamera", "CameraUtils.open <-E");
        }

        return camera;
    }

    public static Camera getCamera(){
        return camera;
    }

    public static void releaseCamera() {
        if(camera!=null) {
            Log.d("appCamera", "CameraUtils.release S->");
            camera.release();
            // Cleared after release so that the next openCamera call opens a new camera.
            camera = null;
            Log.d("appCamera", "CameraUtils.release <-E");
        }
    }
}
