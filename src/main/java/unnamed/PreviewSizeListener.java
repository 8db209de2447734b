/*
 * Callback for preview size changes, given old and new dimensions, and for preview resets.
 */
package unnamed;

public interface PreviewSizeListener {

	void onPreviewSizeChanged(int oldPreviewWidth, int oldPreviewHeight, int newPreviewWidth, int newPreviewHeight);

	void onPreviewReset();
}
