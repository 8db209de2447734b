/*
 * Builds a text report of the device model, maker, Android release and kernel version, and
 * optionally of an attached USB device. It then hands the report to a LogSender that is started on
 * a request URL. logDeviceInfo appends the USB ids. sendLog prefixes the logging mode and encodes
 * the text twice, first with LogEncoder and then with ParamEncoder for the query string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDevice;
import android.os.Build;

public class DeviceInfoLogger {

	public static void logDeviceInfo(int loggingMode, UsbDevice device) {

        String info = buildSystemInfo();

        if (device != null) {
            // Ids are written as four-digit uppercase hex, so a vendor id of 255 becomes 0x00FF
            // and the report ends "|0x00FF|...".
            info = String.format("%s|%s", info, String.format("0x%04X|0x%04X", device.getVendorId(), device.getProductId()));
        }

        sendLog(loggingMode, info);
	}

    @SuppressLint("DefaultLocale")
    private static void sendLog(int loggingMode, String info) {
        // The mode is zero-padded to two digits, so mode 3 gives a message that starts with "03|".
        String msg = String.format("%02d|%s", loggingMode, info);

        LogEncoder encoder = new LogEncoder("Camera");

        String url  = String.format("http://logs.example/camerafi/log.php?info=%s", ParamEncoder.encode(encoder.encode(msg)));

        LogSender t = new LogSender(url);
        t.start();
    }

    static String buildSystemInfo() {
        String info = "";
        /** SystemInfo */
        info += String.format("Model : %s(%s)\n", Build.MODEL, Build.PRODUCT);
        info += String.format("Manufacturer : %s\n", Build.MANUFACTURER);
        info += String.format("Android version : %s\n", android.os.Build.VERSION.RELEASE);
        info += String.format("Kernel version : %s(%s)\n",System.getProperty("os.version"), Build.VERSION.INCREMENTAL);

        return info;
    }
}
