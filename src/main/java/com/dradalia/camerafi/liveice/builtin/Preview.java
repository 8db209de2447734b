/*
 * Holds a SurfaceView and drives the camera preview from that surface's callbacks, with a
 * FrameListener deciding and being told what happens. On surfaceCreated the listener may hide the
 * preview; otherwise openCamera opens the camera for the listener's camera id and caches its
 * parameters through setCamera. startCameraPreview then negotiates a preview size with
 * setResolution, sets auto modes and starts the preview. surfaceDestroyed calls stopCamera, which
 * releases through CameraHolder and tells the listener onStop. Only the two-argument constructor
 * creates the surface and registers the callbacks.
 */
package com.dradalia.camerafi.liveice.builtin;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import unnamed.CameraHolder;
import unnamed.FrameListener;

public class Preview extends ViewGroup implements SurfaceHolder.Callback {

    /**
     * Camera
     */
    Camera camera;
    Camera.Parameters cameraParameters;
    List<Camera.Size> supportedSizes;
    FrameListener previewListener;

    /**
     * Preview resolution
     */
    int[] previewSize = new int[2];

    private int textureviewWidth = 0;
    private int textureviewHeight = 0;

    /**
     * Drawing
     */
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    TextureView textureView;
    Context context;
    /**
     * Set to false here and not changed anywhere in this class.
     */
    private boolean ready = false;

    public Preview(Context context) {
        super(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("jdoe",
                "                                                                               surfaceChanged(" + camera
                + ")");
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getTextureViewWidth() {
        return textureviewWidth;
    }

    public int getTextureViewHeight() {
        return textureviewHeight;
    }

    public boolean isReady() {
        return ready;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    private void resizeView(View v, int width, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }


    public View getSurfaceView()
    {
        return surfaceView;
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getCameraParameters() {
        return cameraParameters;
    }


    public void setPreviewCallback(FrameListener listener) {
        this.previewListener = listener;
    }

    /**
     * Camera part
     */
    public void setCamera(Camera camera) {
        Log.d("jdoe",
                "                                                                               setCamera(" + camera + ")");
        // Parameters are cached once per camera. If reading them throws, the previous cache, or
        // null, is kept.
        this.camera = camera;
        if (this.camera != null) {

            try {
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
            }

            requestLayout();
        }
    }

    public void setResolution(Camera.Parameters parameters) {
        // Example: a request for 1280x720 gives area 921600. An exact 1280x720 is used as is and
        // reported as 1. Otherwise sizes sharing the width or the height are tried, and the size
        // actually set is read back into previewSize and sent to the listener. If nothing
        // qualifies, the result is 0. A 0x0 request gives area 0, which no size can pass.
        int area = previewSize[0] * previewSize[1];

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (matchPreviewSize(0, area, sizes, parameters)) {
            parameters.setPreviewSize(previewSize[0], previewSize[1]);
            if (previewListener != null) {
                previewListener.onResolutionResult(1);
            }
        } else if (matchPreviewSize(1, area, sizes, parameters)) {
            previewSize[0] = parameters.getPreviewSize().width;
            previewSize[1] = parameters.getPreviewSize().height;

            if (previewListener != null) {
                previewListener.onPreviewSizeChanged(previewSize);
                previewListener.onResolutionResult(1);
            }

        } else {
            if (previewListener != null) {
                previewListener.onResolutionResult(0);
            }
        }
    }

    /**
     * State 0 looks for an exact size match; state 1 accepts sizes that match
     * the requested width or height.
     */
    private boolean matchPreviewSize(int state, int area, List<Camera.Size> sizes, Camera.Parameters parameters) {
        // A null size list throws inside the try and returns false, the same as finding no match.
        boolean sizeSet = false;

        try {
            Iterator<Camera.Size> iterator = sizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                if (state == 0) {
                    if (size.width == previewSize[0] && size.height == previewSize[1]) {
                        return true;
                    }
                } else if (state == 1) {
                    if (size.width == previewSize[0] || size.height == previewSize[1]) {
                        // Each qualifying size overwrites the previous one, so the last one in the
                        // list's order is what stays set.
                        if (chooseClosestSize(area, size, parameters))
                            sizeSet = true;
                    }
                }
            }
        } catch (RuntimeException e) {

        }

        return sizeSet;
    }

    /**
     * Uses the given size if its area differs from the requested area by less than {@code area},
     * and says whether it did.
     */
    private boolean chooseClosestSize(int area, Camera.Size size,
                                   Camera.Parameters parameters) {
        // Since area is the requested area, a size passes when its area lies strictly between 0
        // and twice the request. For a 921600 request, 1280x960 gives a diff of 307200 and passes,
        // while 1920x1080 gives 1152000 and does not.
        int sizeArea = size.width * size.height;
        int initialArea = previewSize[0] * previewSize[1];
        int diff = Math.abs(initialArea - sizeArea);
        if (diff < area) {
            parameters.setPreviewSize(size.width, size.height);
            return true;
        }
        return false;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        // Every child fills the whole view, and children are placed again only when the bounds
        // changed.
        if (changed) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(0, 0, width, height);
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("jdoe",
                "                                                                               surfaceCreated(" + camera
                + ")");

        if (previewListener != null) {
            // A hidden preview opens no camera at all; without a listener nothing happens either.
            if (previewListener.shouldHidePreview()) {
                getSurfaceView().setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                getSurfaceView().setVisibility(View.VISIBLE);
                openCamera();
                startCameraPreview();
            }
        }
    }

    public void openCamera() {
        try {
            // Camera 0 is used when no listener is set. setPreviewDisplay must come before
            // startCameraPreview so that frames have a target.
            int cameraId = previewListener != null ? previewListener.getCameraId() : 0;

            setCamera(CameraHolder.openCamera(cameraId));
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.i("jdoe", "surfaceCreated() RuntimeException : " + e.getMessage());
            // The listener gets error 0 only for this exact message; other failures are only
            // logged.
            if ("Fail to connect to camera service".equals(e.getMessage())) {
                if (previewListener != null) {
                    previewListener.onError(0);
                }
            }
            e.printStackTrace();
        }
    }

    public void startCameraPreview() {
        if (camera != null) {
            try {
                // Uses the parameters cached in setCamera. If none were cached, the resulting
                // exception is caught below without an onError call, since its message does not
                // match.
                Camera.Parameters parameters = cameraParameters;

                if (previewListener != null) {
                    previewListener.requestPreviewSize(previewSize);
                }
                setResolution(parameters);

                int[] fpsRange = new int[2];
                parameters.getPreviewFpsRange(fpsRange);

                parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);


                if (previewListener != null) {
                    previewListener.onStart();
                }
                requestLayout();

                // Parameters must be applied before startPreview so the negotiated size and modes
                // take effect.
                camera.setParameters(parameters);
                camera.startPreview();

            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.i("jdoe", "surfaceChanged() RuntimeException : " + e.getMessage());
                // Error 1 is reported only for this exact message.
                if ("startPreview failed".equals(e.getMessage())) {
                    if (previewListener != null) {
                        previewListener.onError(1);
                    }
                }
            }

        }
    }

    public void stopCamera() {
        if (camera != null) {
            // If any step throws, the later steps, including clearing camera, are skipped without
            // notice. onStop still runs, even when there was no camera.
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                CameraHolder.releaseCamera();
                camera = null;
            } catch (IOException e) {
            } catch (RuntimeException e) {
            }
        }

        if (previewListener != null) {
            previewListener.onStop();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("jdoe",
                "                                                                               surfaceDestroyed(" + camera
                + ")");
        stopCamera();
    }
}
