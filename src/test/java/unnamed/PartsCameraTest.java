package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** J28: the front camera view (the built-in preview and its frame stream: PartsMainTest, from the main screen). */
@RunWith(RobolectricTestRunner.class)
public class PartsCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void cameras() {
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
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraHolder.getCamera()).isPreviewing());
        // The front sensor is mounted at 90 degrees, so display 0 turns the picture by 180.
        assertEquals(180, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());

        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        assertEquals(width * 3 / 4, view.getMeasuredHeight());
        view.setDisplayOrientation(90);
        view.measure(0, 0);
        assertEquals(width, view.getMeasuredHeight());

        view.surfaceDestroyed(holder);
        assertNull(CameraHolder.getCamera());
        assertTrue(errors.isEmpty());
    }
}
