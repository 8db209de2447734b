/*
 * Until setAspectRatio gives a positive ratio, the view measures like a plain TextureView. Every
 * setter that changes a layout input (ratio, mode, portrait band) calls requestLayout, so
 * onMeasure recomputes the size from the area getArea works out from the display metrics and
 * status bar height.
 */
package com.dradalia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;

/**
 * The USB camera's preview surface. It sizes itself to the camera's aspect ratio in the screen area
 * below the status bar (in portrait only the band from portraitTop to portraitBottom percent):
 * view mode 0 covers the area (the frame overflows it on one side), other modes fit the frame inside
 * it. CameraFi centres it (setX/setY) with the same arithmetic.
 */
public class UVCCameraTextureView extends TextureView {

	/**
	 * Static, so one camera width is shared by every instance; sendRulerListener reads it.
	 */
	private static int cameraWidth;

	private double aspectRatio = -1.0;
	private int viewMode = 0;
	private int statusBarHeight = 0;
	private DisplayMetrics dm;
	private int portraitTop = 0;
	private int portraitBottom = 100;
	/** View pixels per camera pixel, for a ruler drawn over the preview. */
	private float rulerScale = 1.0f;

	public UVCCameraTextureView(Context context) {
		super(context);
	}

	public UVCCameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setCameraWidth2(int width) {
		cameraWidth = width;
	}

	public void setDm(DisplayMetrics dm) {
		this.dm = dm;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public void setAspectRatio(double aspectRatio) {
		// An unchanged value skips requestLayout.
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		if (this.viewMode != viewMode) {
			this.viewMode = viewMode;
			requestLayout();
		}
	}

	public void setUVCCameraTextureViewPortraitPosition(int top, int bottom) {
		portraitTop = top;
		portraitBottom = bottom;
		requestLayout();
	}

	/** Hidden, the view keeps its surface (the camera goes on drawing) but shows nothing. */
	public void setHideUVCCameraTextureView(boolean hide) {
		setAlpha(hide ? 0.0f : 1.0f);
	}

	/** Recomputes the ruler's scale for the camera width CameraFi set. */
	public void sendRulerListener() {
		// Example: a 1440-pixel-wide view over a 1920-pixel camera gives 0.75; an unset camera
		// width or an unmeasured view gives 1.
		rulerScale = cameraWidth > 0 && getWidth() > 0 ? (float) getWidth() / cameraWidth : 1.0f;
	}

	/** The part of the view that is on screen (inside the area), in screen pixels below the status bar. */
	public Rect getPreviewRect() {
		Rect area = getArea();
		Rect view = new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
		// intersect trims the rect to the area in place; with no overlap it is emptied instead.
		if (!view.intersect(area)) {
			view.setEmpty();
		}
		return view;
	}

	private Rect getArea() {
		int width = dm != null ? dm.widthPixels : getResources().getDisplayMetrics().widthPixels;
		int height = (dm != null ? dm.heightPixels : getResources().getDisplayMetrics().heightPixels) - statusBarHeight;
		// Portrait means height greater than width. A 1080×1920 screen with an 80-pixel status
		// bar, top 10 and bottom 90 gives rows 184 to 1656.
		if (height > width) {
			return new Rect(0, height * portraitTop / 100, width, height * portraitBottom / 100);
		}
		return new Rect(0, 0, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		Rect area = getArea();
		int width = area.width();
		int height = area.height();
		// Example: a 1080×1656 area and ratio 16/9 is narrower than the ratio. Mode 0 keeps the
		// height and widens the view to 2944; other modes keep width 1080 and height 607.
		boolean areaWider = (double) width / height > aspectRatio;
		if ((viewMode == 0) == areaWider) {
			height = (int) (width / aspectRatio);
		} else {
			width = (int) (height * aspectRatio);
		}
		// Once a ratio is set, the parent's measure specs are ignored.
		setMeasuredDimension(width, height);
	}
}
