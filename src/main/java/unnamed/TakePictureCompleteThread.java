/*
 * Flashes the picture-complete image view white for about 100 ms. Running on its own thread, it
 * posts a show step to the UI thread, sleeps, and then posts a hide step, logging its start and
 * end through DebugLog.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

public class TakePictureCompleteThread extends Thread {

    ImageView completeImage;
    MainActivity mainActivity;
    public TakePictureCompleteThread(MainActivity mainActivity) {
        // The view is looked up when the thread is constructed, so the activity's content view
        // must already be set.
        this.completeImage = (ImageView)mainActivity.findViewById(R.id.imageViewTakePictureComplete);
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        super.run();
        DebugLog.s("TakePictureCompleteThread " + DebugLog.getMethodName());
        try {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeImage.setBackgroundColor(Color.WHITE);
                    completeImage.setVisibility(View.VISIBLE);
                }
            });
            // Only this worker thread sleeps, so the UI thread keeps running between the two
            // posted steps.
            Thread.sleep(100);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeImage.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) { DebugLog.l("TakePictureCompleteThread " + DebugLog.getMethodName(), e.getMessage());}
        DebugLog.e("TakePictureCompleteThread " + DebugLog.getMethodName());
    }
}
