/*
 * Enumerates attached USB devices into a map of device records and counts hubs and recognised
 * cameras in a shared counter. Every getDevices or getScanState call rescans. On API level 24 and
 * above, the list comes from the manager set by setUsbManager and is keyed by "vendor,product" in
 * hex. Below that level, attributes are read from sysfs and keyed by directory name. The same map
 * and counter objects are reused across scans.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VaultUsbDevice;
import com.dradalia.camerafi.LibraryLog;
import com.dradalia.usb.UsbDeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class UsbDeviceScanner
 {
   private UsbDeviceManager usbManager;
   private CaptureCounter scanState = new CaptureCounter();
   private HashMap<String, VaultUsbDevice> devicesByKey = new HashMap();

   /**
    * Counts are reset and the map cleared first, so each scan reflects only what is attached now.
    * An exception stops the scan but keeps entries already added; it is logged, and the base-hub
    * step at the end still runs.
    */
   private void populateList() {
     this.scanState.resetCounts();
     this.devicesByKey.clear();
     try {
       if (Build.VERSION.SDK_INT >= 24) {
         List deviceList = this.usbManager.listUsbDevices();
         int i = deviceList.size();
         for (int j = 0; j < i; j++) {
           UsbDevice usbDevice = (UsbDevice)deviceList.get(j);
           LibraryLog.l(LibraryLog.getMethodName(), "deviceClass : %d DeviceSubClass : %d", new Object[] { Integer.valueOf(usbDevice.getDeviceClass()), Integer.valueOf(usbDevice.getDeviceSubclass()) });
           // Example: vendor 4660 and product 255 give key "1234,00ff". Two devices with equal ids
           // share a key, so the later one replaces the earlier in the map, yet both are counted.
           String key = String.format("%04x,%04x", usbDevice.getVendorId(), usbDevice.getProductId());
           VaultUsbDevice vaultDevice = new VaultUsbDevice();
           vaultDevice.setProductId(String.format("%04x", usbDevice.getProductId()));
           vaultDevice.setVendorId(String.format("%04x", usbDevice.getVendorId()));
           vaultDevice.setDeviceClass(String.format("%02x", usbDevice.getDeviceClass()));
           // Only the last three decimal digits of the id are kept, e.g. 1003 becomes "3".
           vaultDevice.setDeviceNumber(String.format("%d", usbDevice.getDeviceId() % 1000));
           vaultDevice.setDeviceSubClass(String.format("%02x", usbDevice.getDeviceSubclass()));
           // No product string is read on this path, so the product is fixed text, the
           // manufacturer holds the key, and the hash is taken from the key.
           vaultDevice.setProduct("Unknown Device");
           vaultDevice.setManufacturer(key);
           vaultDevice.setDescriptorHash(String.format("%x", key.hashCode()));
           this.devicesByKey.put(key, vaultDevice);
           // The class string is two hex digits, matching %02x; "09" is the USB hub class.
           if (vaultDevice.getDeviceClass().equals("09")) {
             this.scanState.incrementHubCount();
           }
           // A device counts as a camera only when the monitor reports it present and the entry
           // check accepts its hex ids and product.
           if ((CameraFi.mUSBMonitor.isDevicePresent(vaultDevice.getVendorId(), vaultDevice.getProductId())) && (UsbDeviceManager.matchesDeviceEntry(vaultDevice.getVendorId(), vaultDevice.getProductId(), vaultDevice.getProduct()))) {
             this.scanState.incrementCameraCount();
           }
         }
       }
       else {
         // If this directory is missing, the method returns before the base-hub step, leaving the
         // counts reset and the map empty.
         File devicesDir = new File("/sys/bus/usb/devices/");
         if (!devicesDir.isDirectory()) {
           LibraryLog.l(LibraryLog.getMethodName(), "return !localFile1.isDirectory()");
           return;
         }
         for (File deviceDir : devicesDir.listFiles()) {
           // Guards against "." and ".." entries so they are not read as devices.
           if ((!".".equals(deviceDir.getName())) && (!"..".equals(deviceDir.getName()))) {
             String devicePath = deviceDir.getAbsolutePath() + File.separator;
             VaultUsbDevice sysDevice = new VaultUsbDevice();
             // readSysFile yields "" for absent files, so entries lacking these attributes get
             // empty fields, and an empty class never matches "09".
             sysDevice.setProductId(readSysFile(devicePath + "idProduct"));
             sysDevice.setVendorId(readSysFile(devicePath + "idVendor"));
             sysDevice.setDeviceClass(readSysFile(devicePath + "bDeviceClass"));
             sysDevice.setDeviceNumber(readSysFile(devicePath + "devnum"));
             sysDevice.setDeviceSubClass(readSysFile(devicePath + "bDeviceSubClass"));
             sysDevice.setPath(devicePath);
             sysDevice.setProduct(readSysFile(devicePath + "product"));
             sysDevice.setManufacturer(readSysFile(devicePath + "manufacturer"));
             // The hash is taken from the descriptors file contents, or from "" when that file is
             // absent.
             sysDevice.setDescriptorHash(String.format("%x", readSysFile(devicePath + "descriptors").hashCode()));
             String name = deviceDir.getName();
             this.devicesByKey.put(name, sysDevice);
             if (sysDevice.getDeviceClass().equals("09")) {
               this.scanState.incrementHubCount();
             }
             if ((CameraFi.mUSBMonitor.isDevicePresent(sysDevice.getVendorId(), sysDevice.getProductId())) && (UsbDeviceManager.matchesDeviceEntry(sysDevice.getVendorId(), sysDevice.getProductId(), sysDevice.getProduct()))) {
               this.scanState.incrementCameraCount();
             }
           }
         }
       }
     }
     catch (Exception e)
     {
       if (CameraFi.DEBUG) {
         CameraFi.activity.runOnUiThread(new Runnable()
         {
           @Override
           public void run() {
             if (CameraFi.getShowToastMessage()) {
               Toast.makeText(CameraFi.activity, "Error. populateList fail", Toast.LENGTH_SHORT).show();
             }
           }
         });
       }
       LibraryLog.l(LibraryLog.getMethodName(), "Error. populateList fail : " + e.toString());
       LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
     }
     // The base hub count is updated only when this scan counted at least one camera.
     if (this.scanState.getCameraCount() > 0) {
       this.scanState.setBaseHubCount(this.scanState.getHubCount());
     }
   }

   /**
    * Returns the trimmed file contents, read in 1024-char chunks. A missing path, a directory, or
    * any read failure (logged) gives "".
    */
   private static String readSysFile(String path)
   {
     File file = new File(path);
     if (!file.exists()) {
       return "";
     }
     if (file.isDirectory()) {
       return "";
     }
     StringBuffer buffer = new StringBuffer(1000);
     BufferedReader reader = null;
     try {
       reader = new BufferedReader(new FileReader(path));
       char[] chars = new char[1024];
       while (true) {
         int count = reader.read(chars);
         if (count == -1) break;
         buffer.append(String.valueOf(chars, 0, count));
         chars = new char[1024];
       }

       reader.close();
       String content = buffer.toString();
       if (content == null) {
         content = "";
       }
       return content.trim();
     } catch (FileNotFoundException e) {
       LibraryLog.l(LibraryLog.getMethodName(), "FileNotFoundException localFileNotFoundException");
       e.printStackTrace();
       LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
     } catch (IOException e) {
       LibraryLog.l(LibraryLog.getMethodName(), "IOException localIOException");
       e.printStackTrace();
       LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
     } catch (Exception e) {
       LibraryLog.l(LibraryLog.getMethodName(), "Exception e");
       e.printStackTrace();
       LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
     } finally {
       // Closes again after a successful read or after a failure; close errors here are ignored.
       try { if (reader != null) reader.close(); } catch (IOException e) { }
     }
     return "";
   }

   /**
    * Returns the internal map itself, which the next scan clears and refills, so a caller holding
    * it sees it change.
    */
   public HashMap<String, VaultUsbDevice> getDevices() {
     LibraryLog.s(LibraryLog.getMethodName());
     populateList();
     LibraryLog.e(LibraryLog.getMethodName());
     return this.devicesByKey;
   }
   
   public CaptureCounter getScanState() {
     // Also rescans, so the counts describe the devices attached at this call.
     populateList();
     return this.scanState;
   }

   public void setUsbManager(UsbDeviceManager usbManager) {
     this.usbManager = usbManager;
   }
 }
