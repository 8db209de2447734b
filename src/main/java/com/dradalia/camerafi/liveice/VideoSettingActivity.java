/*
 * Lets the user view and change the stream bitrate and frame rate saved in StreamPrefs. onCreate
 * shows both stored values and makes each label open a seek-bar dialog. While the slider moves,
 * the dialog keeps its position in a pending field and in a label inside the dialog. OK writes the
 * pending value through applyBitrate or applyFps and then refreshes the main label from the prefs.
 * Bitrate is stored ×1000 and shown in K, so the dialog and its label work in K.
 */
package com.dradalia.camerafi.liveice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalia.camerafi.DebugLog;

import unnamed.BaseActivity;
import unnamed.StreamPrefs;

public class VideoSettingActivity extends BaseActivity {

    TextView bitrateView, fpsView;
    protected StreamPrefs settings;
    /**
     * Labels inside the dialog that is currently open. Each is null until its dialog is first
     * shown and is replaced every time that dialog opens, which is why the update methods check
     * for null.
     */
    TextView bitrateValueView, fpsValueView;
    /**
     * Last slider positions, bitrate in K and fps as a plain count. They start at the current
     * value, so tapping OK without moving the slider writes that value back.
     */
    int pendingBitrate, pendingFps;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_setting);

        setupActionBar();
        setFullScreen();
        settings = new StreamPrefs(this);
        bitrateView = (TextView) findViewById(R.id.textViewBitrateControl);
        fpsView = (TextView) findViewById(R.id.textViewFpsControl);
        //settings 파일에 있는 fps, bitrate를 가져와서 설정
        bitrateView.setText((settings.getBitrate() / 1000) + "K (Default Value : 480p=500K, 720p=1500k, 1080p=3375k)");
        bitrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division drops the lower digits: a stored 1500999 opens the dialog at
                // 1500, and OK then stores 1500000.
                showBitrateDialog(settings.getBitrate() / 1000);
            }
        });
        fpsView.setText(settings.getFps() + "");
        fpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFpsDialog(settings.getFps());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.s(DebugLog.getMethodName());
        DebugLog.l(DebugLog.getMethodName(), "keyCode:" + keyCode);
        // Only the first back event finishes the screen and is consumed; repeats from a held key,
        // and all other keys, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        DebugLog.e(DebugLog.getMethodName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * show bitrate dialog with seek bar
     *
     * @param bitrate current bitrate in K
     */
    public void showBitrateDialog(int bitrate) {
        // The Holo wrapper gives both dialogs the same look whatever the activity's own theme is.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        AlertDialog.Builder dialog = new AlertDialog.Builder(wrapper);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_bitrate_seekbar,
                (ViewGroup) findViewById(R.id.layout_dialog));
        dialog.setView(dialogView);

        bitrateValueView = (TextView) dialogView.findViewById(R.id.textViewBitrateValue);
        updateBitrateLabel(bitrate);

        // Seeded before the listener is attached so that an unchanged slider still has a value to
        // apply.
        pendingBitrate = bitrate;

        SeekBar bitrateSeekBar = (SeekBar) dialogView.findViewById(R.id.seekBarBitrateControl);
        // Set before the listener is attached, so this call does not report a change; the seek bar
        // keeps the value within the range its layout gives it.
        bitrateSeekBar.setProgress(bitrate);
        bitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pendingBitrate = progress;
                updateBitrateLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialog.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // The main label is rebuilt from the prefs after the write, so it shows the stored
                // value read back through the /1000 conversion.
                applyBitrate(pendingBitrate);
                bitrateView.setText((settings.getBitrate() / 1000) + "K (Default Value : 480p=500K, 720p=1500k, 1080p=3375k)");
                dlg.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * update bitrate value in the bitrate dialog
     *
     * @param bitrate int bit rate value
     */
    public void updateBitrateLabel(int bitrate) {
        // Guards against calls made before any bitrate dialog has been shown.
        if (bitrateValueView != null) {
            bitrateValueView.setText(bitrate + "K");
        }
    }

    /**
     * apply selected bitrate value to Stream pref
     *
     * @param bitrate int bit rate value
     */
    public void applyBitrate(int bitrate) {
        // Inverse of the /1000 used for display: 1500 from the slider is stored as 1500000.
        settings.setBitrate(bitrate * 1000);
    }

    /**
     * show fps dialog with seek bar
     *
     * @param fps current fps
     */
    public void showFpsDialog(int fps) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        AlertDialog.Builder dialog = new AlertDialog.Builder(wrapper);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_fps_wheel,
                (ViewGroup) findViewById(R.id.layout_dialog_wheel));
        dialog.setView(dialogView);

        fpsValueView = (TextView) dialogView.findViewById(R.id.textViewFpsValue);
        updateFpsLabel(fps);


        // Same flow as the bitrate dialog, but fps is stored and shown without any scaling.
        pendingFps = fps;
        SeekBar fpsSeekBar = (SeekBar) dialogView.findViewById(R.id.seekBarFpsControl);
        fpsSeekBar.setProgress(fps);
        fpsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pendingFps = progress;
                updateFpsLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialog.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                applyFps(pendingFps);
                // Re-read from the prefs so the label matches what was actually stored.
                fpsView.setText("" + settings.getFps());
                dlg.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * update fps value in the fps dialog
     *
     * @param fps int fps value
     */
    public void updateFpsLabel(int fps) {
        // Guards against calls made before any fps dialog has been shown.
        if (fpsValueView != null) {
            fpsValueView.setText(fps + "");
        }
    }

    /**
     * Apply selected fps value to Stream pref
     *
     * @param fps int fps value
     */
    public void applyFps(int fps) {
        settings.setFps(fps);
    }
}
