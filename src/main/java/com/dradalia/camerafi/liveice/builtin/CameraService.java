/*
 * Bound service that opens the camera through CameraHolder when bound and hands itself to clients
 * through LocalBinder. startStreaming opens the camera again and, if that succeeds, feeds it to a
 * new CameraFrameSource together with the caller's listener. isStreaming stays true from
 * startStreaming until release, because stopStreaming closes the source without clearing it.
 */
package com.dradalia.camerafi.liveice.builtin;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.IBinder;

import unnamed.CameraFrameSource;
import unnamed.CameraHolder;
import unnamed.FrameListener;

public class CameraService extends Service
{
    private final IBinder binder = new LocalBinder();
    private Camera camera;
    private CameraFrameSource streamer;

    @Override
    public void onCreate()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        openCamera();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false means the system will not call onRebind for later binds.
        return false;
    }

    @Override
    public void onDestroy()
    {

    }

    public class LocalBinder extends Binder
    {
        public CameraService getService()
        {
            return CameraService.this;
        }
    }

    private void openCamera()
    {
        camera = CameraHolder.openCamera();
    }

    public void startStreaming(FrameListener listener)
    {
        this.streamer = new CameraFrameSource();
        // If opening fails and camera is null, the source is still created but never opened, yet
        // isStreaming reports true.
        openCamera();

        if (camera != null)
        {
            this.streamer.open(camera, null, listener);
        }
    }

    public void stopStreaming()
    {
        if (this.streamer != null) {
            this.streamer.close();
        }
    }

    public void release()
    {
        this.streamer = null;
        stopForeground(true);
    }

    public boolean isStreaming()
    {
        // Tracks whether a source object exists, not whether frames are flowing.
        return this.streamer != null;
    }
}
