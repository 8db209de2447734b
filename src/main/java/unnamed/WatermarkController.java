/*
 * Places a user-chosen image watermark over the preview and pushes it, together with the fixed
 * camera watermark, into native cameras. A selection arrives through WatermarkSelectListener and
 * stores path, mode and scale. showWatermark then loads and sizes the image in the ImageView, and
 * applyUserWatermark uploads its pixels. Dragging runs through touchListener, dragListener and
 * clampPosition. updatePosition then converts the view's screen position back to video coordinates
 * and sends it to both the controller's camera and the UVC camera.
 */
package unnamed;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafinative.NativeCamera;

import java.io.File;

public class WatermarkController implements WatermarkSelectListener {
    /**
     * Both watermark objects are read from the static MainActivity.cameraFi when this object is
     * created, so cameraFi must already exist by then.
     */
    private WatermarkImage cameraFiWatermark = MainActivity.cameraFi.getCameraFiWatermark();
    private WatermarkImage userWatermark =  MainActivity.cameraFi.getUserWatermark();
    /**
     * Stays false until showWatermark first places the view, and applyUserWatermark uploads
     * nothing while it is false.
     */
    private boolean userWatermarkEnabled = false;

    private String watermarkPath;
    /**
     * Passed to WatermarkImage.setOpacity in showWatermark; the dialog sends 0 when the white-text
     * box is checked and 1 otherwise.
     */
    private int mode = 0;
    /**
     * Scale factor handed to scaleFromFile; the dialog sends its size ratio here and refuses to
     * send 0.
     */
    private double scale = 1.0d;

    private MainActivity activity;
    private ImageView imageView;

    public WatermarkImage getCameraFiWatermark() {
        return cameraFiWatermark;
    }

    public WatermarkImage getUserWatermark() {
        return userWatermark;
    }

    public boolean isUserWatermarkEnabled() {
        return userWatermarkEnabled;
    }

    public  void setUserWatermarkEnabled(boolean enabled) {
        userWatermarkEnabled = enabled;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }

    public int getMode() {
        return mode;
    }

    public double getScale() {
        return scale;
    }

    public WatermarkController(MainActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    /**
     * Renders the camera watermark for the current VideoResolution at 32 bits per pixel and
     * uploads it. Nothing is sent when c is null or no pixels come back.
     */
    public void applyCameraWatermark(NativeCamera c) {
        if(c != null) {
            byte[] bytePixel_w = cameraFiWatermark.getWatermarkPixels(MainActivity.appContext, VideoResolution.width , VideoResolution.height, 32);
            // The length assumes 4 bytes per pixel, so a 100x50 watermark gives 20000 bytes.
            int nLenCamFiWaterMarkBuf = cameraFiWatermark.getWidth() * cameraFiWatermark.getHeight() * 4;
            if(bytePixel_w != null ) {
                /** Native Code */
                c.SetWaterMarkInit(cameraFiWatermark.getWidth(), cameraFiWatermark.getHeight(), cameraFiWatermark.getPosX(), cameraFiWatermark.getPosY(), cameraFiWatermark.getOpacity());
                c.SetWaterMarkBuf(bytePixel_w, nLenCamFiWaterMarkBuf);
            }
        }
    }

    public void applyUserWatermark(NativeCamera c) {
        // Needs a camera, a loaded bitmap and an enabled user watermark; if any is missing,
        // nothing is uploaded.
        if(c != null && userWatermark.getBitmap() != null && userWatermarkEnabled) {
            byte[] bytePixel_w = userWatermark.getWatermarkPixels(MainActivity.appContext, VideoResolution.width , VideoResolution.height, 32);
            int nLenWaterMarkBuf = userWatermark.getWidth() * userWatermark.getHeight() * 4;
            if(bytePixel_w != null) {
                /** Native Code */
                c.SetUserWaterMarkInit(userWatermark.getWidth(), userWatermark.getHeight(), userWatermark.getPosX(), userWatermark.getPosY(), userWatermark.getOpacity());
                c.SetUserWaterMarkBuf(bytePixel_w, nLenWaterMarkBuf);
            }
        }
    }

    /**
     * Stores the position, in video coordinates, on the watermark and forwards it to c when c is
     * non-null; updatePosition calls this once per camera.
     */
    public void moveUserWatermark(int x, int y, NativeCamera c) {
        userWatermark.setPosX(x);
        userWatermark.setPosY(y);

        if(c != null) {
            c.SetUserWaterMarkXY(userWatermark.getPosX(), userWatermark.getPosY());
        }
    }

    /**
     * When c is null, neither the bitmap is freed nor the native side reset.
     */
    public void clearCameraWatermark(NativeCamera c) {
        if(c != null) {
            // The bitmap is recycled and its reference cleared, so later getBitmap null checks,
            // such as the one in applyUserWatermark, treat it as gone. The native watermark is
            // then re-initialised with all zeros.
            if (cameraFiWatermark.getBitmap() != null) {
                cameraFiWatermark.getBitmap().recycle();
                cameraFiWatermark.setBitmap(null);
            }
            c.SetWaterMarkInit(0, 0, 0, 0, 0);
        }
    }

    public void clearUserWatermark(NativeCamera c) {
        if(c != null) {
            if (userWatermark.getBitmap() != null) {
                userWatermark.getBitmap().recycle();
                userWatermark.setBitmap(null);
            }
            c.SetUserWaterMarkInit(0, 0, 0, 0, 0);
        }
    }

    /**
     * Keeps the view inside the preview area. params height is used as the width and params width
     * as the height, and offsetX is the horizontal offset. For example, width 1000,
     * offset 100 and a 200-wide watermark at zoom 1 allow x from 100 to 900.
     */
    public void clampPosition(float x, float y, EncodingParams params) {
        float zoom = params.getZoom();
        int screenWidth = params.getHeight();
        int screenHeight = params.getWidth();
        int screenOffset = params.getOffsetX();
        // Scaled by zoom to screen pixels, matching the view size that showWatermark sets from the
        // bitmap size times zoom.
        int watermarkWidth = (int)(getUserWatermark().getWidth() * zoom);
        int watermarkHeight = (int)(getUserWatermark().getHeight() * zoom);

        if(x < screenOffset) x = screenOffset;
         else if(x > (screenWidth + screenOffset - watermarkWidth)) x = screenWidth + screenOffset - watermarkWidth;

         // y runs from 0 to screenHeight minus the scaled watermark height, with no vertical
         // offset.
         if(y < 0) y = 0f;
         else if(y > screenHeight - watermarkHeight) y = screenHeight - watermarkHeight;

        if (imageView != null)  {
            imageView.setX(x);
            imageView.setY(y);
        }
    }

    /**
     * Inverts the mapping that showWatermark uses, where screen = video * zoom + offset: with
     * offset 100 and zoom 0.5, a view at x 300 gives video x 400. controller must be non-null,
     * because its camera is read without a check.
     */
    public void updatePosition(InternalCameraController controller, float zoom, int screenOffset) {
        if (imageView != null)  {
            int x = (int) ((imageView.getX() - screenOffset) / zoom);
            int y = (int) (imageView.getY() / zoom);

            moveUserWatermark(x, y, controller.getNativeCamera());
            // The same video position goes to the UVC camera; moveUserWatermark only skips the
            // native call when that camera is null.
            moveUserWatermark(x, y, MainActivity.cameraFi.getUVCCamera());
        }
    }

    /** WatermarkSelectListener Interface implementation */
    @Override
    public void onWatermarkSelected(String watermarkPath, int mode, double size) {
        // The choice is stored first, because showWatermark reads the path, scale and mode from
        // these fields.
        this.watermarkPath = watermarkPath;
        this.mode = mode;
        scale = size;

        // showWatermark enables the user watermark on first use, and applyUserWatermark requires
        // that flag. If the two calls were swapped, the first selection would not be uploaded.
        showWatermark(activity.mainLayout.getWindowInfo());
        applyUserWatermark(activity.getCameraController().getNativeCamera());
        applyUserWatermark(MainActivity.cameraFi.getUVCCamera());
    }

    /**
     * On a press, starts a system drag of the view itself. The clip data is empty, the view is
     * passed as local state, and the shadow is anchored at the touch point. Every event returns
     * false.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                DragShadow shadow = new DragShadow(v, (int)event.getX(), (int)event.getY());
                v.startDrag(data, shadow, v, 0);
                return false;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                return false;
            }
            return false;
        }
    };

    /**
     * Set on the watermark's parent, so event coordinates are in the parent's space. Returning
     * true for started, entered and exited keeps drag events coming. A drop centres the view on
     * the finger and clamps it. Drag end shows the view at 85% alpha and sends its position to the
     * cameras.
     */
    public View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch(event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setAlpha(0.85f);
                    updatePosition(activity.getCameraController(), activity.mainLayout.getWindowInfo().getZoom(), activity.mainLayout.getWindowInfo().getOffsetX());
                    break;
                case DragEvent.ACTION_DROP:
                    // Drop point minus half the view size: a drop at (500, 300) on a 200x100 view
                    // puts its corner at (400, 250).
                    float x = event.getX() - imageView.getWidth()/2;
                    float y = event.getY() - imageView.getHeight()/2;
                    clampPosition(x, y, activity.mainLayout.getWindowInfo());
                    return true;
            }
            return false;
        }
    };

    /**
     * Drag shadow the same size as the view, with its touch point at the press position so the
     * shadow stays under the finger where it was grabbed; drawing is left to the default builder.
     */
    public class DragShadow extends View.DragShadowBuilder {
        int viewWidth;
        int viewHeight;
        int touchX;
        int touchY;

        public DragShadow(View view, int touchX, int touchY) {
            super(view);
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
            this.touchX = touchX;
            this.touchY = touchY;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            outShadowSize.set(viewWidth, viewHeight);
            outShadowTouchPoint.set(touchX, touchY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
        }
    }

    public void showWatermark(EncodingParams windowInfo) {
        // The watermark path must already be set, since new File throws on null. A path with no
        // file on disk makes the whole method do nothing.
        File testImg = new File(getWatermarkPath());
        if(testImg.exists()) {
            Bitmap userWatermarkBitmap = getUserWatermark().scaleFromFile(testImg, scale);
            imageView.setImageBitmap(userWatermarkBitmap);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            // The view is sized to the scaled bitmap times the preview zoom, which is the same
            // size clampPosition assumes.
            layoutParams.width = (int)(userWatermarkBitmap.getWidth() * windowInfo.getZoom());
            layoutParams.height = (int)(userWatermarkBitmap.getHeight() * windowInfo.getZoom());
            imageView.setLayoutParams(layoutParams);
            if(!isUserWatermarkEnabled()) {
                // First placement is the top-right corner in video pixels, inset by a twentieth of
                // the video height. For 1920x1080 and a 200-wide watermark, x = 1920 - 200 - 54 =
                // 1666 and y = 54, which are then scaled by zoom and shifted by offsetX.
                int defaultX = VideoResolution.width - getUserWatermark().getWidth() - VideoResolution.height / 20;
                int defaultY = VideoResolution.height / 20;
                imageView.setX((defaultX * windowInfo.getZoom()) + windowInfo.getOffsetX());
                imageView.setY(defaultY * windowInfo.getZoom());
                // Listeners are attached only on this first pass, and setting the flag below sends
                // later selections to the else branch, which keeps the current position.
                imageView.setOnTouchListener(touchListener);
                // The view is dropped on its container, which places it.
                ((View) imageView.getParent()).setOnDragListener(dragListener);
                getUserWatermark().setScaled(true);
                setUserWatermarkEnabled(true);
            } else {
                // Later selections keep the current spot but clamp it, since the new image size
                // may differ.
                clampPosition(imageView.getX(), imageView.getY(), windowInfo);
            }
            // The mode chosen in the dialog becomes the watermark's opacity value.
            getUserWatermark().setOpacity(getMode());

            // Converts the placed view back to video coordinates and sends the position to both
            // cameras.
            updatePosition(activity.getCameraController(), windowInfo.getZoom(), windowInfo.getOffsetX());
        }
    }
}
