/*
 * File and MediaStore helpers for the media lists. They list a folder's files by extension in
 * modification order, pick the save folder from WatermarkDialog's static settings, and resolve a
 * display name to a MediaStore id. They also build MediaItem lists from parallel name, path and
 * info lists. Items are built with id 0, and MediaThumbnailAdapter resolves the real id later
 * through findMediaIdByName.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MediaUtils {

	public static String[] listFilesWithExtension(String dir, String extension) {
		File imageFolder = new File(dir);
		String[] listFiles = null;

		// Returns null, not an empty array, both for a non-directory and when no file matches.
		if (!imageFolder.isDirectory()) {
			return null;
		}
		File[] images = imageFolder.listFiles(new ExtensionFilter(extension));

		Comparator<File> comparator = new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return compareModified(lhs, rhs);
			}

			public int compareModified(File a, File b) {
				// Compares by sign instead of casting the long difference to int, which could
				// overflow. The sort puts the oldest file first.
				long diff = a.lastModified() - b.lastModified();
				if (diff > 0)
					return 1;
				else if (diff < 0)
					return -1;
				return 0;
			}
		};

		if (images != null && images.length > 0) {
			Arrays.sort(images, comparator);
			listFiles = new String[images.length];

			for (int i = 0; i < images.length; i++) {
				listFiles[i] = images[i].getName();
			}
		}
		return listFiles;
	}

	public static String getSaveDirectory() {
		String path;
		// saveLocation 0 selects the shared DCIM folder; any other value uses lastPath as stored.
		if (WatermarkDialog.saveLocation == 0) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		} else {
			path = WatermarkDialog.lastPath;
		}
		return path;
	}

	public static long findMediaIdByName(Context context, String name, boolean isForVideo) {
		Uri uri;
		String[] projection;
		if (isForVideo) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME };
		} else {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		}

		String where = isForVideo ? MediaStore.Video.Media.DISPLAY_NAME + "=?" : MediaStore.Images.Media.DISPLAY_NAME + "=?";

		long ret = 0;//default id if no item found
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(uri, projection, where, new String[] { name }, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Column 1 is DISPLAY_NAME and column 0 is _ID, per the projection order. The
					// first exact match wins, and 0 means none.
					if (name.equals(cursor.getString(1))) {
						ret = cursor.getLong(0);
						break;
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// Closed in finally so a failing query still releases the cursor; the exception itself
			// propagates.
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	public static ArrayList<MediaItem> buildMediaItems(Context context, ArrayList<String> eachNames, ArrayList<String> eachPaths, ArrayList<String> eachInfos, boolean isVideo, boolean alreadyInit) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		// Returns an empty list unless alreadyInit is set. The three lists are read by the same
		// index, so paths and infos need at least as many entries as names.
		if (alreadyInit){
			for (int i = 0; i < eachNames.size(); i++) {
				String name = eachNames.get(i);
				String path = eachPaths.get(i);
				String info = eachInfos.get(i);
				items.add(new MediaItem(0, name, path, info));
			}
		}
		return items;
	}
	public static ArrayList<MediaItem> buildMediaItemsExcluding(Context context, ArrayList<String> eachNames, ArrayList<String> eachPaths, ArrayList<String> eachInfos, String nameToSkip) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		for (int i = 0; i < eachNames.size(); i++) {
			String name = eachNames.get(i);
			String path = eachPaths.get(i);
			String info = eachInfos.get(i);
			// Every entry whose name equals nameToSkip is dropped, duplicates included. A null
			// nameToSkip drops nothing.
			if (!name.equals(nameToSkip)) {
				items.add(new MediaItem(0, name, path, info));
			}
		}
		return items;
	}
}
