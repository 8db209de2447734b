package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dradalia.camerafi.liveice.builtin.CameraService;
import com.dradalia.camerafi.liveice.builtin.Preview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J28: the built-in camera preview, its frame stream and the front camera view. */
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
    public void previewOpensTheListenersCameraAndMatchesTheRequestedSize() {
        Preview preview = new Preview(context, null);
        Listener listener = new Listener(1, 640, 480);
        preview.setPreviewCallback(listener);
        SurfaceHolder holder = ((SurfaceView) preview.getSurfaceView()).getHolder();
        preview.surfaceCreated(holder);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());
        assertEquals(640, preview.getCamera().getParameters().getPreviewSize().width);
        assertEquals("[result1, start]", listener.calls.toString());
        preview.surfaceDestroyed(holder);
        assertNull(CameraHolder.getCamera());
        assertEquals("stop", listener.calls.get(2));

        // A width the camera has, with a height it lacks: the closest size sharing the width.
        Listener other = new Listener(0, 640, 400);
        preview.setPreviewCallback(other);
        preview.surfaceCreated(holder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(640, other.changedTo[0]);
        assertEquals(480, other.changedTo[1]);
        assertEquals("[sizeChanged, result1, start]", other.calls.toString());
        preview.stopCamera();
    }

    @Test
    public void cameraServiceStreamsPreviewFramesToItsListener() {
        CameraService service = Robolectric.buildService(CameraService.class).create().get();
        service.onBind(new Intent());
        Listener listener = new Listener(0, 640, 480);
        service.startStreaming(listener);
        assertTrue(service.isStreaming());

        byte[] frame = new byte[] {1, 2, 3};
        shadowOf(CameraHolder.getCamera()).invokePreviewCallback(frame);
        assertEquals(Arrays.asList(frame), listener.frames);
        service.stopStreaming();
        service.release();
        assertFalse(service.isStreaming());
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

    /** The screen's side of the preview: camera id, wanted size, and what it is told. */
    static class Listener implements FrameListener {
        final List<String> calls = new ArrayList<String>();
        final List<byte[]> frames = new ArrayList<byte[]>();
        final int cameraId;
        final int[] wanted;
        int[] changedTo;

        Listener(int cameraId, int width, int height) {
            this.cameraId = cameraId;
            this.wanted = new int[] {width, height};
        }

        public void onFrame(byte[] buffer) { frames.add(buffer); }
        public void onAudioData(int[] data) {}
        public void onError(int errorCode) { calls.add("error" + errorCode); }
        public void onStatus(int code) {}
        public void onAudioLevels(int[] data) {}
        public int getFrameRate() { return 30; }
        public void onStart() { calls.add("start"); }
        public void onStop() { calls.add("stop"); }
        public boolean isReady() { return true; }
        public int getCameraId() { return cameraId; }
        public boolean shouldHidePreview() { return false; }
        public void requestPreviewSize(int[] size) { size[0] = wanted[0]; size[1] = wanted[1]; }
        public void onPreviewSizeChanged(int[] size) { calls.add("sizeChanged"); changedTo = size.clone(); }
        public void onResolutionResult(int result) { calls.add("result" + result); }
    }
}
