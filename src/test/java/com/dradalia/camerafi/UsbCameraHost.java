/*
 * Stands in for the host side of a USB camera in Robolectric tests: attach registers a UVC device
 * with the shadow UsbManager and broadcasts its arrival, showSurface hands a camera view the
 * surface a real window would give it, and detach reverses attach. The native camera description
 * is set before the device is published, so the formats are in place when anything reacts to the
 * broadcast. AllowingUsbManager replaces the permission request with an immediate grant plus the
 * app's reply intent.
 */
package com.dradalia.camerafi;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.TextureView;

import com.dradalia.camerafinative.NativeCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The host's part for a USB camera under Robolectric: plugs in a UVC camera (video control and video
 * streaming interfaces, class 14) with this app's USB permission granted, tells the native stand-in
 * what the camera offers (MJPEG 1280x720 and YUYV 640x480 at 30 fps; a microphone at 44100 and
 * 48000 Hz) and sends the attach broadcast (delivered when the main looper runs). The camera's USB
 * descriptors come from ShadowUvcDeviceConnection (named in robolectric.properties).
 */
public class UsbCameraHost {
    public static final int VENDOR_ID = 0x1d6b;
    public static final int PRODUCT_ID = 0x0102;

    public static UsbDevice attach(Context context) {
        // The first array is flat groups of four (format, width, height, fps), and the second
        // lists the audio sample rates in Hz.
        NativeCamera.describeCamera(VENDOR_ID, PRODUCT_ID,
                new int[] {NativeCamera.FORMAT_MJPEG, 1280, 720, 30, NativeCamera.FORMAT_YUYV, 640, 480, 30},
                new int[] {44100, 48000});

        UsbConfiguration configuration = new UsbConfiguration(1, "UVC", 0x80, 250);
        // Two interfaces of class 14 with subclasses 1 and 2, plus one of class 1, so the device
        // exposes both video interfaces and one audio interface.
        configuration.setInterfaces(new Parcelable[] {
                new UsbInterface(0, 0, "Video Control", 14, 1, 0),
                new UsbInterface(1, 0, "Video Streaming", 14, 2, 0),
                new UsbInterface(2, 0, "Audio Control", 1, 1, 0)});
        // The serial given here and the one the reader returns below are the same "0001", so both
        // ways of asking for the serial agree.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0xef, 2, 1,
                "Stand-in", "UVC Camera", "1.00", new UsbConfiguration[] {configuration}, "0001",
                false, true, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The second argument marks the device as already permitted for this app, so no permission
        // request is needed before opening it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        // The broadcast is only queued; receivers run when the main looper is next idled.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /**
     * The view system's part: gives the camera view its SurfaceTexture and tells its listener, as a
     * hardware-drawn window would (Robolectric draws none). Without it CameraFi drops the attach.
     */
    public static void showSurface(TextureView view) {
        // A surface on texture name 0. The listener is told 1280x720 whatever the view's own size
        // is.
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        // A view with no listener still gets its texture, and there is just nobody to notify.
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
        }
    }

    /** Unplugs the camera: gone from the USB manager, detach broadcast sent. */
    public static void detach(Context context, UsbDevice device) {
        // The device is removed before the broadcast, so a receiver that queries the manager no
        // longer finds it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The system's USB permission dialog, where the user taps Allow: granted, and the app's intent sent back. */
    @Implements(UsbManager.class)
    public static class AllowingUsbManager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) throws PendingIntent.CanceledException {
            // The grant comes first so that a hasPermission check made while handling the reply
            // intent succeeds.
            grantPermission(device);
            // The extras are filled into the app's PendingIntent, as the system's reply would be,
            // with result code 0.
            intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        }
    }
}
