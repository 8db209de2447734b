package unnamed;

/**
 * Plain holder for camera id, frame size, zoom and orientation. Nothing is validated, and every
 * field is zero until set.
 */
public class EncodingParams {
	private int cameraId;
	private int width;
	private int height;
	private float zoom;
	private int orientation;
	
	public int getCameraId() {
		return cameraId;
	}
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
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
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	
}
