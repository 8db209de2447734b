/*
 * Dialog that shows a donut progress ring driven by a timer and, when cancellable, lets the user
 * tap the ring to abort. startTimer schedules a task that increments progressValue every 20 ms and
 * posts setProgress to the UI thread; stopTimer cancels the timer and resets the count. Tapping a
 * cancellable ring and pressing Back both stop the presenter's live tasks, if a presenter exists,
 * and call mainActivity.resumeLive. The ring, timer and task are static, so all instances share
 * them and the latest onCreate or startTimer replaces them.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {

    private static DonutProgress donutProgress;

    private MainActivity mainActivity;

    private static Timer timer;
    private static TimerTask timerTask;

    private int progressValue = 0;
    private boolean cancellable = false;
    private LiveBroadcastPresenter cancelCallback;


    public LoadingDialog(MainActivity context, int theme, boolean cancellable) {
        super(context, theme);
        mainActivity = context;
        this.cancellable = cancellable;
        // The presenter is read once at construction. A presenter MainActivity sets later is not
        // seen, and a null one skips the stopLiveTasks calls.
        this.cancelCallback = mainActivity.presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donutprogress);

        setupProgressView();
    }

    private void setupProgressView() {
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        // Ring styling: a red-pink finished stroke, a transparent unfinished stroke (color 0), and
        // text at 80% of the default size.
        donutProgress.setFinishedStrokeColor(Color.rgb(249, 0, 71));
        donutProgress.setFinishedStrokeWidth(10);
        donutProgress.setInnerBottomText("");
        donutProgress.setPrefixText("");
        donutProgress.setSuffixText("");
        donutProgress.setTextSize((float) (donutProgress.getTextSize() * 0.8));
        donutProgress.setTextColor(Color.WHITE);
        donutProgress.setUnfinishedStrokeColor(0);
        donutProgress.setUnfinishedStrokeWidth(10);

        if (cancellable) {
            donutProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelCallback != null)
                        cancelCallback.stopLiveTasks();
                    mainActivity.resumeLive();
                }
            });
        }
    }

    // Change message on the Progress Dialog
    public void setMessage(String message) {
        // The ring is null until onCreate has run, so calls made before the dialog is shown do
        // nothing.
        if (donutProgress != null) donutProgress.setInnerBottomText(message);
    }
    // for donutprogress bar
    public void setProgress(int progress) {
        if (donutProgress != null)  {
            donutProgress.setProgress(progress);
        }
    }

    public void hideProgressView() {
        mainActivity.shotButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the dialog and brings MainActivity's shot button back to the front, undoing
     * hideProgressView.
     */
    public void dismissAndShowView() {
        dismiss();

        mainActivity.loadingIndicator.setProgress(1);

        mainActivity.shotButton.setVisibility(View.VISIBLE);
        mainActivity.shotButton.bringToFront();
    }

    // donutprogress bar automatic progressing
    public void startTimer() {
        // Cancelling the old timer first keeps only one ticking. progressValue is reset here only
        // when an earlier timer existed.
        if (timer != null ) {
            timer.cancel();
            progressValue = 0;
        }

        timerTask = new TimerTask(){
            public void run() {
                progressValue += 1;
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        setProgress(progressValue);
                    }
                });
            }
        };
        timer = new Timer();
        // The timer ticks every 20 ms with no initial delay, so the value reaches 50 after about
        // one second. It keeps rising until stopTimer is called.
        timer.schedule(timerTask, 0, 20);
    }

    public void stopTimer() {
        if (timer != null) {
            Log.d("bmw", "LoadingDialog.cancel()");
            timer.cancel();
            progressValue = 0;
        }
    }



    @Override
    public void onBackPressed() {
        // Back does the same as tapping the ring, even when cancellable is false.
        if (cancelCallback != null)
            cancelCallback.stopLiveTasks();
        mainActivity.resumeLive();
        super.onBackPressed();
    }
}
