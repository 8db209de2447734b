/*
 * Holds one capture format: a format code, the frame width and height in pixels, and the frame
 * rate. All four values are set together through setAll, as CaptureDeviceList does when parsing
 * its array; the single setters are private.
 */
package unnamed;

public class VideoFormat {
    private int format;
    private int width;
    private int height;
    private int fps;

    public int getFormat() {
        return format;
    }

    private void setFormat(int format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    private void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    private void setFps(int fps) {
        this.fps = fps;
    }

    public void setAll(int format, int width, int height, int fps) {
        setFormat(format);
        setWidth(width);
        setHeight(height);
        setFps(fps);
    }
}
