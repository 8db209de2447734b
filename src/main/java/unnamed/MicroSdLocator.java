/*
 * Finds a removable card's mount point by scanning the kernel mount table line by line. It returns
 * the first entry that passes every filter, or "" when none does or the table can't be read.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the removable SD card on devices older than KitKat, which have no API for it.
 */
public class MicroSdLocator {

	/**
	 * Reads /proc/mounts for a FAT/exFAT/sdcardfs card mounted under /storage or /mnt other than the
	 * primary external storage. "" when there is none.
	 */
	public static String getMicroSdPath() {
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A mounts line lists device, mount point, type and options; e.g. "/dev/x
					// /storage/sdcard1 vfat rw 0 0" gives mount point /storage/sdcard1 and type
					// vfat, and passes the checks below.
					String[] fields = line.split(" ");
					if (fields.length < 3) continue;
					String mountPoint = fields[1];
					String type = fields[2];
					boolean cardType = type.equals("vfat") || type.equals("exfat") || type.equals("sdcardfs") || type.equals("fuse");
					boolean cardPlace = mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/");
					// Leaves out the primary storage and any mount point containing asec, emulated
					// or obb, which belong to app containers or emulated storage rather than to a
					// card.
					if (cardType && cardPlace && !mountPoint.equals(primary) && !mountPoint.contains("asec")
							&& !mountPoint.contains("emulated") && !mountPoint.contains("obb")) {
						return mountPoint;
					}
				}
			} finally {
				// Closed in finally, so the file is released even when reading a line fails.
				reader.close();
			}
		} catch (IOException e) {
			// no mount table: no card
		}
		return "";
	}
}
