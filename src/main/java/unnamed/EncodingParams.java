package unnamed;

/**
 * Plain holder for status-bar height, frame size, zoom and x offset. Nothing is checked, and every
 * field is zero until set.
 */
public class EncodingParams {
	private int statusBarHeight;
	private int width;
	private int height;
	private float zoom;
	private int offsetX;
	
	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public float getZoom() {
		return zoom;
	}
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
	public int getOffsetX() {
		return offsetX;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	
	
}
