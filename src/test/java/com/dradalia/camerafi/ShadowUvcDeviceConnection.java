/*
 * Builds the byte stream that UsbDeviceConnection.getRawDescriptors returns, from the fields of
 * the UsbDevice the connection was opened on. The stream is one 18-byte device descriptor, then a
 * 9-byte configuration descriptor for the device's first configuration, then one 9-byte descriptor
 * per interface of that configuration, in interface order. Multi-byte values such as vendor id,
 * product id and total length are split low byte first.
 */
package com.dradalia.camerafi;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * The host's USB stack under an open connection: the raw descriptors the device reports (device
 * descriptor, then its configuration with the interfaces), which Robolectric's own shadow leaves null.
 * Named in robolectric.properties, so every test has it.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUvcDeviceConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    @Implementation
    protected byte[] getRawDescriptors() {
        // The device is read from the real connection's private field, because the shadow is
        // handed no other link to it.
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A vendor id of 0x1d6b is written as 0x6b then 0x1d.
        int vid = device.getVendorId(), pid = device.getProductId();
        out.write(new byte[] {18, 1, 0, 2, (byte) device.getDeviceClass(), (byte) device.getDeviceSubclass(),
                (byte) device.getDeviceProtocol(), 64, (byte) vid, (byte) (vid >> 8), (byte) pid, (byte) (pid >> 8),
                0, 1, 1, 2, 3, 1}, 0, 18);
        // Only configuration 0 is described, so a device built with no configuration fails here.
        UsbConfiguration config = device.getConfiguration(0);
        // Counts only the descriptors this method writes: with three interfaces it is 9 + 27 = 36,
        // stored as bytes 36 and 0.
        int total = 9 + 9 * config.getInterfaceCount();
        out.write(new byte[] {9, 2, (byte) total, (byte) (total >> 8), (byte) config.getInterfaceCount(),
                (byte) config.getId(), 0, (byte) 0x80, (byte) config.getMaxPower()}, 0, 9);
        for (int i = 0; i < config.getInterfaceCount(); i++) {
            UsbInterface intf = config.getInterface(i);
            out.write(new byte[] {9, 4, (byte) intf.getId(), (byte) intf.getAlternateSetting(), 0,
                    (byte) intf.getInterfaceClass(), (byte) intf.getInterfaceSubclass(),
                    (byte) intf.getInterfaceProtocol(), 0}, 0, 9);
        }
        return out.toByteArray();
    }
}
