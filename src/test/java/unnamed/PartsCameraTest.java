/*
 * Tests CameraPreview and AudioCapturer under Robolectric's camera and audio shadows. Before each
 * test two cameras are registered, both with sensor orientation 90, and after each test the camera
 * held statically by CameraHolder is released. The preview is driven by calling its surface
 * callbacks directly, in the order created, changed, destroyed. The microphone test swaps in a
 * shadow whose start fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradalia.camerafi.CameraFi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** J28: the front camera view (the built-in preview and its frame stream: PartsMainTest, from the main screen) and the built-in microphone's capturer. */
@RunWith(RobolectricTestRunner.class)
public class PartsCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void cameras() {
        // The id is used as the facing value, so camera 1 is the front camera, since
        // CAMERA_FACING_FRONT is 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void release() {
        CameraHolder.releaseCamera();
    }

    @Test
    public void frontCameraPreviewTurnsWithTheDisplayAndSizesItsBox() {
        final List<Exception> errors = new ArrayList<Exception>();
        CameraPreview view = new CameraPreview(context, new CameraPreview.ErrorListener() {
            public void onError(Exception error) { errors.add(error); }
        });
        SurfaceHolder holder = ((SurfaceView) view.getChildAt(0)).getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 640, 480);
        // The preview opens camera 1, the front-facing one, and starts previewing on
        // surfaceChanged.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraHolder.getCamera()).isPreviewing());
        // The front sensor is mounted at 90 degrees, so display 0 turns the picture by 180.
        assertEquals(180, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());

        // In landscape the box is 4:3, so its height is three quarters of its width: 640 wide
        // gives 480 high.
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        assertEquals(width * 3 / 4, view.getMeasuredHeight());
        // At display orientation 90 the box turns, and its height becomes the earlier width.
        view.setDisplayOrientation(90);
        view.measure(0, 0);
        assertEquals(width, view.getMeasuredHeight());

        view.surfaceDestroyed(holder);
        // Destroying the surface releases the camera, leaving CameraHolder empty, and the listener
        // saw no error.
        assertNull(CameraHolder.getCamera());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aPreviewFromALayoutHasNoListenerYetOutlivesACameraError() {
        // Built from an attribute set, the view has no error listener, yet the failure below must
        // not throw.
        CameraPreview view = new CameraPreview(context, Robolectric.buildAttributeSet().build());
        SurfaceHolder holder = ((SurfaceView) view.getChildAt(0)).getHolder();
        view.surfaceCreated(holder);
        // a camera that names no preview sizes: choosing one fails
        Camera.Parameters parameters = CameraHolder.getCamera().getParameters();
        parameters.remove("preview-size-values");
        CameraHolder.getCamera().setParameters(parameters);
        view.surfaceChanged(holder, 0, 640, 480);
        // The failed size choice leaves the preview unstarted.
        assertFalse(shadowOf(CameraHolder.getCamera()).isPreviewing());
    }

    /** The phone's microphone, held by another app: it opens but does not start recording. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int format) { return 4096; }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) { return AudioRecord.ERROR; }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aMicrophoneThatDoesNotStartLeavesTheCapturerStopped() {
        Activity previous = CameraFi.activity;
        // CameraFi.activity is static, so a bare activity is set for this test and the previous
        // one put back in finally.
        CameraFi.activity = Robolectric.buildActivity(Activity.class).get();
        try {
            AudioCapturer capturer = AudioCapturer.getInstance(null);
            capturer.stopRecording();   // the process-wide capturer, as an earlier start may have left it
            // A refused start answers -301 and leaves the capturer not recording.
            assertEquals(-301, capturer.startRecording());
            assertFalse(capturer.isRecording());
        } finally {
            CameraFi.activity = previous;
        }
    }
}
