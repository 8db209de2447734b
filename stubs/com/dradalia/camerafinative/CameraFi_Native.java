// Stand-in for the maker's native camera library (JNI): library bootstrap. There is no native code to
// load here, so the library always loads and reports its media (recording) part as present.
package com.dradalia.camerafinative;

import android.content.Context;

public class CameraFi_Native {
	private static boolean loaded;
	private static boolean vlive;

	public boolean Init_CameraFi(Context context) {
		loaded = context != null;
		return loaded;
	}

	public boolean getMediaLibraryStatus() {
		return loaded;
	}

	public void setVLive(boolean on) {
		vlive = on;
	}
}
