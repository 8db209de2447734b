/*
 * Callbacks a preview receives on resume and pause, plus the aspect ratio to apply.
 */
package unnamed;

public interface PreviewLifecycle {
    void onResume();
    void onPause();
    void setAspectRatio(double ratio);
}
