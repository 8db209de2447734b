/*
 * Global static dimensions; LiveStreamer reads width and height when applying video settings.
 */
package unnamed;

public class VideoResolution {
	public static int width;
	public static int height;
	public static int screenWidth;
	public static int screenHeight;
}
