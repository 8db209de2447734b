/*
 * Callback that delivers a chosen watermark image path together with its mode and size ratio.
 */
package unnamed;

public interface WatermarkSelectListener {
    void onWatermarkSelected(String watermarkPath, int mode, double size);
}
