// Stand-in for the maker's native camera library (JNI): the raw preview frame listener type. The app
// only passes it through to the library.
package com.dradalia.camerafinative;

public interface NativePreviewCBListener {
}
