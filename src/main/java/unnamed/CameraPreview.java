/*
 * Hosts a SurfaceView that shows the camera preview, with the camera reached through the static
 * CameraHolder. The surface callbacks drive the camera: surfaceCreated opens it and attaches the
 * holder, surfaceChanged picks a preview size, applies orientation and starts preview, and
 * surfaceDestroyed stops and releases it. onMeasure reserves a box whose width comes from a
 * dimension resource and whose height follows the preview aspect ratio. The box is turned when the
 * stored orientation is 90. Camera errors go to the ErrorListener when one was supplied.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.kyleduo.switchbutton.R;

import java.util.List;

/**
 * Preview view that reserves a fixed-width box sized to the camera preview's aspect ratio and
 * reports camera failures to its ErrorListener, when it was given one.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Static, so one instance is shared by every CameraPreview; it is refilled on each
     * setDisplayOrientation call.
     */
    private static Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    /**
     * Desired preview size, which also gives onMeasure its aspect ratio; setResolution replaces it
     * with the applied size only when no supported size matches exactly.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    private ErrorListener errorListener;
    private Context context;

    /**
     * Stored even when no camera is open so surfaceChanged can reapply it; only the value 90 swaps
     * the measured width and height.
     */
    private int displayOrientation;

    public CameraPreview(Context context, ErrorListener errorListener) {
        super(context);

        this.context = context;
        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        this.errorListener = errorListener;
        surfaceView.setBackgroundResource(R.drawable.camera_surface_frame_off);
    }

    /**
     * This constructor sets no ErrorListener and no frame background, so camera errors from such
     * an instance reach no listener.
     */
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where to draw.
        try {
            CameraHolder.openCamera();
            CameraHolder.getCamera().setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            // Failures are reported rather than thrown; surfaceChanged checks for a null camera
            // before it uses one.
            if (errorListener != null) errorListener.onError(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is stopped before the camera is handed to CameraHolder for release; with no
        // camera held nothing is done.
        if (CameraHolder.getCamera() != null) {
            CameraHolder.getCamera().stopPreview();
            CameraHolder.releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (CameraHolder.getCamera() == null) {
            return;
        }

        try {
            // Parameters are read, adjusted by setResolution and written back before startPreview,
            // so preview starts at the chosen size with the stored orientation.
            Camera.Parameters parameters = CameraHolder.getCamera().getParameters();
            setResolution(parameters);
            CameraHolder.getCamera().setParameters(parameters);
            setDisplayOrientation(displayOrientation);
            CameraHolder.getCamera().startPreview();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(e);
        }
    }

    public void setDisplayOrientation(int degree) {
        this.displayOrientation = degree;
        if (CameraHolder.getCamera() != null) {
            try {
                // Reads the front-facing camera's info; when its sensor orientation is 90 the
                // degree is shifted by 180, e.g. 90 becomes 270 and 0 becomes 180.
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);

                int result = degree;
                if (cameraInfo.orientation == 90) {
                    result += 180;
                }

                CameraHolder.getCamera().setDisplayOrientation(result);
            } catch (Exception e){
                // Failures here are only printed and never reach the ErrorListener.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources res = context.getResources();
        int desiredWidth = res.getDimensionPixelSize(R.dimen.camera_surface_size);
        // E.g. a 320 px dimension with the 640x480 default gives 320 * 480 / 640 = 240, so the box
        // is 320x240, or 240x320 after the swap at orientation 90.
        int desiredHeight = (int)((double)desiredWidth * ((double)previewHeight / (double)previewWidth));

        if (displayOrientation == 90) {
            int temp = desiredWidth;
            desiredWidth = desiredHeight;
            desiredHeight = temp;
        }

        int width = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

        // With EXACTLY specs resolveSize returns the spec size, so the computed box wins over the
        // suggested minimums.
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), width),
                resolveSize(getSuggestedMinimumHeight(), height)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Children are resized to fill the box only when the bounds changed.
        if (changed) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, 0, width, height);
            }
        }
    }

    private void setResolution(Camera.Parameters parameters) {
        // use desired preview size
        int resolutionScore = previewWidth * previewHeight;
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

        // test exact match
        boolean exactMatch = tryPreviewSizes(0, resolutionScore, supportedSizes, parameters);

        // test sizes sharing one dimension with the desired size
        if (!exactMatch) {
            // E.g. desired 640x480 with supported sizes 1280x720 and 640x360: no exact match,
            // 640x360 shares the width with deviance 76800 < 307200, so it is applied and becomes
            // the new desired size.
            if (tryPreviewSizes(1, resolutionScore, supportedSizes, parameters)) {
                previewWidth = parameters.getPreviewSize().width;
                previewHeight = parameters.getPreviewSize().height;
            }
        } else {
            // The exact match is applied here, since tryPreviewSizes only reports it.
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
    }

    // match 0 looks for the exact desired size, match 1 for sizes sharing one dimension with it
    private boolean tryPreviewSizes(int match, int resDeviance, List<Camera.Size> supportedSizes, Camera.Parameters parameters) {
        boolean foundMatch = false;
        // Mode 0 stops at the first exact match; mode 1 offers every partial match without
        // stopping, so a later accepted size overwrites an earlier one. The result is true when
        // any size matched, even if none was applied.
        for (Camera.Size size : supportedSizes) {
            if (match == 0) {
                // exact match
                if (size.width == previewWidth && size.height == previewHeight) {
                    foundMatch = true;
                    break;
                }
            } else if (match == 1) {
                // any match closest to desired size
                if (size.width == previewWidth || size.height == previewHeight) {
                    foundMatch = true;
                    applyClosestSize(resDeviance, size, parameters);
                }
            }
        }
        return foundMatch;
    }

    // applies the size if its area differs from the desired area by less than resDeviance
    private void applyClosestSize(int resDeviance, Camera.Size size, Camera.Parameters p) {
        // Compares areas only: 640x360 against 640x480 gives |230400 - 307200| = 76800.
        final int currentResDeviance = Math.abs((size.width * size.height) - (previewWidth * previewHeight));

        if (currentResDeviance < resDeviance) {
            p.setPreviewSize(size.width, size.height);
        }
    }

    public void setFrameOn() {
        surfaceView.setBackgroundResource(R.drawable.camera_surface_frame_on);
    }

    public void setFrameOff() {
        surfaceView.setBackgroundResource(R.drawable.camera_surface_frame_off);
    }

    public interface ErrorListener {
        void onError(Exception error);
    }

    /**
     * Only stores the degree without touching the camera; it takes effect at the next
     * surfaceChanged or measure pass.
     */
    public void setDegrees(int degrees) {
        this.displayOrientation = degrees;
    }
}
