/*
 * Robolectric tests that drive CameraFi against a simulated USB camera from UsbCameraHost. Each
 * test creates CameraFi on a bare activity holding a UVCCameraTextureView, whitelists a product
 * id, attaches the device and waits for CameraFi's executor to drain. The tests then check the
 * opened camera and its format, the licence and tamper dialogs, recording and snapshot results,
 * per-camera format and sample-rate preferences, controls and extension messages, audio metering,
 * detach handling and forceAttach. tearDown restores CameraFi.DEBUG and the SDK level that some
 * tests change.
 */
package com.dradalia.camerafi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FeatureEntry;
import unnamed.ResolutionPreferences;
import unnamed.SampleRatePreferences;

/** CameraFi with a USB camera plugged into the host: attach, gates, formats, controls. */
@RunWith(RobolectricTestRunner.class)
public class CameraFiTest {
    private Activity activity;
    private UVCCameraTextureView view;
    private CameraFi cameraFi;
    /**
     * The real SDK level, saved so tearDown can undo tests that fake SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so its window can host the
        // camera view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new UVCCameraTextureView(activity);
        activity.setContentView(view);
        cameraFi = new CameraFi();
    }

    @After
    public void tearDown() {
        CameraFi.DEBUG = false;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** create with the camera whitelisted, then the host plugs it in; returns once the preview task ended. */
    private UsbDevice createAndAttach(boolean debug, int supportedProductId) throws InterruptedException {
        CameraFi.DEBUG = debug;
        List<FeatureEntry> supported = new ArrayList<FeatureEntry>();
        // Only the given product id under the host's vendor id is listed, so passing PRODUCT_ID +
        // 1 makes the attached camera unsupported.
        supported.add(new FeatureEntry(UsbCameraHost.VENDOR_ID, supportedProductId, ""));
        cameraFi.create(activity, view, true, "CameraFi", "CameraFi", "any key", supported, 0xff, false, false);
        UsbCameraHost.showSurface(view);
        UsbDevice device = UsbCameraHost.attach(activity);
        // Attaching starts work on CameraFi.executor, so the test waits for that work to end
        // before checking anything.
        idle();
        return device;
    }

    private void idle() throws InterruptedException {
        // Runs queued main-looper tasks and sleeps briefly in turns until CameraFi.executor has no
        // active or queued task, giving up after 20 seconds. Looping is needed because each side
        // may queue work for the other; the final idle runs whatever the last pool task posted.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((CameraFi.executor.getActiveCount() > 0 || !CameraFi.executor.getQueue().isEmpty())
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> dialogMessages() {
        // Collects the message of every dialog shown so far, in order; the cast assumes they are
        // all AlertDialogs.
        List<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        return messages;
    }

    @Test
    public void attachedCameraIsOpenedUpToTheLicenceAndTamperGates() throws Exception {
        createAndAttach(false, UsbCameraHost.PRODUCT_ID);

        NativeCamera camera = cameraFi.getUVCCamera();
        assertNotNull(camera);
        assertEquals(camera, cameraFi.getCameraManager().getSelectedCamera());
        // 1280 is the width of the first listed format, 1280x720 MJPEG, which is the format opened
        // by default.
        assertEquals(1280, cameraFi.getCurVaultDeviceInfo().getWidth());
        // no valid licence: the dialog says why and the camera is never started
        assertEquals(0, camera.IsRunning());
        assertTrue(dialogMessages().toString(), dialogMessages().get(0).endsWith("License has expired."));
        // the placeholder watermark art fails the checksums of a release build
        assertTrue(dialogMessages().get(1).startsWith("Application has been tamered with."));
        assertFalse(cameraFi.takePicture());
        // startRecording returns one code at the real SDK level and another once SDK_INT is faked
        // to 23; the test fixes both values.
        assertEquals(600, cameraFi.startRecording());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertEquals(3, cameraFi.startRecording());
    }

    @Test
    public void withoutLicenceRecordingIsRefusedAndOnlyTheSnapshotIsSaved() throws Exception {
        createAndAttach(true, UsbCameraHost.PRODUCT_ID);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // With DEBUG on, the SDK 23 result is 500 instead of the 3 that the first test gets
        // without it.
        assertEquals(500, cameraFi.startRecording());
        // the camera was not started, so it has no frame to take
        assertFalse(cameraFi.takePicture());

        // This overload is handed a bitmap, and exactly one non-empty JPEG must then appear in
        // DCIM/CameraFi, even though the camera never ran.
        cameraFi.takePicture(640, 360, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888), 0f, 0f, "", false);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFi").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void formatsAndSampleRatesAreListedAndTheChoiceIsKeptPerCamera() throws Exception {
        createAndAttach(false, UsbCameraHost.PRODUCT_ID);
        assertArrayEquals(new String[] {"1280x720, MJPEG, 30fps", "640x480, YUYV, 30fps"}, cameraFi.getVideoSize());
        // A 32-slot buffer that getAudioSamplerateList fills; it returns 0 here, and
        // parseVaultAudioInfo turns the buffer into the labels checked next.
        int[] rates = new int[32];
        assertEquals(0, cameraFi.getAudioSamplerateList(rates));
        cameraFi.parseVaultAudioInfo(rates);
        assertArrayEquals(new String[] {"44.1 kHZ", "48.0 kHZ"}, cameraFi.getAudioSampleRate());

        // Index 1 selects the second entries: 640x480 YUYV and 48.0 kHz.
        cameraFi.setCurDeviceLocation(1);
        cameraFi.setCurAudioLocation(1);
        // The preferences are keyed by vendor and product id as four-digit hex plus the device
        // name, which the simulated device reports as Unknown Device.
        String key = String.format("%04X_%04X_Unknown Device", UsbCameraHost.VENDOR_ID, UsbCameraHost.PRODUCT_ID);
        assertEquals(1, ResolutionPreferences.getResolution(activity, key));
        assertEquals(1, SampleRatePreferences.getSampleRate(activity, key));
        // applying the settings reopens the camera at the saved size
        cameraFi.updateCameraSettings();
        idle();
        assertEquals(640, cameraFi.getCurVaultDeviceInfo().getWidth());
    }

    @Test
    public void controlsReachTheCameraAndItsCallbacksReachCameraFi() throws Exception {
        createAndAttach(false, UsbCameraHost.PRODUCT_ID);
        // Each control value that is set must be read back unchanged, and an extension message
        // that is sent must come back as the same three ints.
        assertEquals(0, cameraFi.SetCameraProcessingUnitControl(2, 40));
        assertEquals(40, cameraFi.GetCameraProcessingUnitControl(2));
        assertEquals(0, cameraFi.SetCameraInputTerminalControl(4, 7));
        assertEquals(7, cameraFi.GetCameraInputTerminalControl(4));
        assertEquals(0, cameraFi.sendExtensionMsg(new int[] {1, 2, 3}, 3));
        int[] answer = new int[3];
        assertEquals(0, cameraFi.recvExtensionMsg(answer, 3));
        assertArrayEquals(new int[] {1, 2, 3}, answer);

        // every fifth audio buffer is measured: a 16-bit peak of 16384 is 50%
        byte[] pcm = {0, 0x40, 0, 0};
        // Bytes 0x00 and 0x40 form the little-endian sample 0x4000 = 16384, half of 32768; five
        // buffers make sure at least one is measured.
        for (int i = 0; i < 5; i++) cameraFi.capturedAudioReceived(pcm, pcm.length, 0);
        assertEquals(50, cameraFi.getAudioInputStrength());
    }

    @Test
    public void unpluggingReachesCameraFiAndAnUnlistedCameraIsRefused() throws Exception {
        UsbDevice device = createAndAttach(false, UsbCameraHost.PRODUCT_ID);
        // After detach, both the camera and its format list must be cleared.
        UsbCameraHost.detach(activity, device);
        idle();
        assertNull(cameraFi.getUVCCamera());
        assertNull(cameraFi.getVideoSize());

        // A fresh CameraFi whose whitelist holds only PRODUCT_ID + 1, while the host's device
        // keeps PRODUCT_ID, so the attach must be refused with a dialog.
        cameraFi = new CameraFi();
        createAndAttach(false, UsbCameraHost.PRODUCT_ID + 1);
        assertNull(cameraFi.getUVCCamera());
        assertTrue(dialogMessages().contains("The USB device is not supported."));
    }

    /**
     * AllowingUsbManager replaces the UsbManager shadow for this test only.
     */
    @Test
    @Config(shadows = UsbCameraHost.AllowingUsbManager.class)
    public void forceAttachOpensTheCameraWhileTheReceiverListensOnlyForDetachOrIsGone() throws Exception {
        // the surface went away (detach-only receiver) and the camera lost its permission: the user's grant opens it
        UsbDevice device = createAndAttach(false, UsbCameraHost.PRODUCT_ID);
        // Destroying the surface closes the camera; with permission also revoked, forceAttach must
        // obtain the grant before the camera can open again.
        cameraFi.onSurfaceTextureDestroyed();
        assertNull(cameraFi.getUVCCamera());
        shadowOf((UsbManager) activity.getSystemService(UsbManager.class)).revokePermission(device, activity.getPackageName());
        cameraFi.forceAttach();
        idle();
        assertNotNull(cameraFi.getUVCCamera());

        // permission asked on a thread after the receiver was unregistered: the permitted camera still opens
        cameraFi = new CameraFi();
        // Created without a whitelist and with the last flag set; the test then unregisters the
        // USB monitor's receiver before calling forceAttach.
        cameraFi.create(activity, view, true, "CameraFi", "CameraFi", "any key", null, 0xff, false, true);
        cameraFi.getUSBMonitor().unregister();
        cameraFi.forceAttach();
        // The permission is asked for on another thread, so up to 50 idle rounds wait for the
        // camera to open.
        for (int i = 0; i < 50 && cameraFi.getUVCCamera() == null; i++) idle();
        assertNotNull(cameraFi.getUVCCamera());
    }
}
