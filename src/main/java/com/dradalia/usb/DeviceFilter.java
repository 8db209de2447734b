/*
 * One test per device: true keeps the device in the filtered list.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;

/**
 * Picks devices out of the USB device list (UsbDeviceManager.filterDevices).
 */
public interface DeviceFilter {
	boolean matches(UsbDevice device);
}
