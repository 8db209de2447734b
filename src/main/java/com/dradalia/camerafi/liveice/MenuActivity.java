/*
 * Shows the camera, video size, view mode, audio source, sample rate and input volume settings,
 * and writes each setting the user changes straight into the shared MainActivity.cameraFi object.
 * The stored positions that the controls restore are read back from that same object. onCreate
 * first parses the device and audio arrays from the launching intent into cameraFi. It then
 * attaches each spinner's listener before that spinner's setup method fills the adapter and
 * restores the stored position. Picking a camera rebuilds the video size list. The back key asks
 * cameraFi to apply the settings and returns RESULT_OK with the original intent, while the other
 * rows open the about, feedback, system information and more-settings screens.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.AudioCapturer;
import unnamed.BaseActivity;
import unnamed.FeedbackHelper;
import unnamed.StreamPrefs;

public class MenuActivity extends BaseActivity {

    Spinner cameraSpinner;

    /**
     * Labels from cameraFi.getVideoSize, or a one-entry not-found placeholder when that returns
     * null; filterVideoSizes rewrites this array in place.
     */
    String[] videoSizes;

    Spinner videoSizeSpinner;
    ArrayAdapter<String> videoSizeAdapter;
    ArrayAdapter<String> spareAdapter;
    ArrayAdapter<String> viewModeAdapter;
    ArrayAdapter<String> audioSourceAdapter;
    ArrayAdapter<String> sampleRateAdapter;

    Spinner viewModeSpinner;

    TextView audioRecordingText;
    Spinner audioRecordingSpinner;
    Spinner sampleRateSpinner;

    TextView inputVolumeText;
    protected StreamPrefs settings;

    // each spinner ignores the selection callback fired by its initial setup
    boolean cameraSelected = false;
    boolean videoSizeSelected = false;
    boolean viewModeSelected = false;
    boolean audioRecordingSelected = false;
    boolean sampleRateSelected = false;

    /**
     * Holds the most recently created instance, set in onCreate and cleared in its onDestroy.
     */
    static Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        DebugLog.s(DebugLog.getMethodName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        setupActionBar();

        setFullScreen();

        // The same flag hides the audio source label and text further down in onCreate.
        if (AppUtils.isLgDevice)
            showToast(this, getString(R.string.cannot_select_the_audio_source));

        activity = this;

        settings = new StreamPrefs(this);

        inputVolumeText = (TextView) findViewById(R.id.textViewInputVolumeControl);

        // These run before any spinner is set up, so the setup methods below read cameraFi after
        // it has been updated from the intent's arrays.
        loadDeviceInfo();
        loadAudioInfo();

        cameraSpinner = (Spinner) findViewById(R.id.spinnerSelectCamera);
        cameraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                DebugLog.s(DebugLog.getMethodName());

                // The first callback comes from setupCameraSpinner restoring the stored camera;
                // without this skip, every open would re-read device info and rebuild the size
                // list.
                if (!cameraSelected) {
                    cameraSelected = true;
                    return;
                }

                // The cast holds because DeviceListAdapter.getItem returns the UsbDevice itself,
                // or null for a position outside its list.
                UsbDevice dev = (UsbDevice) arg0.getItemAtPosition(position);
                int[] devInfo = MainActivity.cameraFi.getUVCDevInfo(dev);
                // A null info array leaves the current camera and its stored location unchanged,
                // but the size list below is still rebuilt.
                if (devInfo != null) {
                    MainActivity.cameraFi.parseVaultDeviceInfo(devInfo);
                    MainActivity.cameraFi.getCameraManager().setUsbDevice(dev);

                    DebugLog.l(DebugLog.getMethodName(), "position : %d", position);

                    // map the spinner position to the device's index in the USB monitor's list
                    List<UsbDevice> list = MainActivity.cameraFi.getUSBMonitor().listUsbDevices();
                    // If the device appears twice the last match wins; if it is not found, the
                    // spinner position is used unchanged.
                    for (int i = 0; i < list.size(); i++) {
                        if (dev.equals(list.get(i))) {
                            position = i;
                        }
                    }
                    DebugLog.l(DebugLog.getMethodName(), "position : %d", position);

                    MainActivity.cameraFi.setCurCameraLocation(position);
                }

                // Runs whether or not device info was returned, so the size list matches what
                // cameraFi reports after this pick.
                setupVideoSizeSpinner();

                DebugLog.e(DebugLog.getMethodName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        setupCameraSpinner();

        setupNoop();

        videoSizeText = (TextView) findViewById(R.id.textViewSelectVideoSize);
        videoSizeSpinner = (Spinner) findViewById(R.id.spinnerSelectVideoSize);
        videoSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                if (!videoSizeSelected) {
                    videoSizeSelected = true;
                    return;
                }

                // The position is an index into the list returned by getVideoSize.
                MainActivity.cameraFi.setCurDeviceLocation(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Called after the listener is attached; the callback caused by its setSelection is the
        // one videoSizeSelected skips.
        setupVideoSizeSpinner();



        viewModeSpinner = (Spinner) findViewById(R.id.spinnerViewMode);
        viewModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                if (!viewModeSelected) {
                    viewModeSelected = true;
                    return;
                }

                // Position 0 is fit to window and 1 is fit to video, in the order
                // setupViewModeSpinner builds them.
                MainActivity.cameraFi.setViewMode(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        setupViewModeSpinner();

        audioRecordingSpinner = (Spinner) findViewById(R.id.spinnerSelectAudioRecording);
        setupAudioRecordingSpinner();

        audioRecordingText = (TextView) findViewById(R.id.textviewSelectAudioRecording);
        // Hides both the section label and the clickable source text, so the audio source dialog
        // cannot be opened on these devices.
        if (AppUtils.isLgDevice) {
            findViewById(R.id.textViewAudioSource).setVisibility(View.GONE);
            audioRecordingText.setVisibility(View.GONE);
        }
        // The user picks the source through a dialog opened from this text.
        audioRecordingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioSourceDialog();
            }
        });

        // The order fixes the positions used everywhere in this class: 0 disable, 1 USB audio, 2
        // built-in microphone.
        audioSourceNames = new String[] {
                getResources().getString(R.string.disable),
                getResources().getString(R.string.usb_audio),
                getResources().getString(R.string.built_in_mic),
        };
        int index = MainActivity.cameraFi.getAudioRecording();
        // Maps stored state to a position: the built-in flag gives 2; otherwise getAudioRecording
        // of 1 gives 0 and any other value gives 1. For example, built-in false with recording 2
        // shows USB audio.
        int selectedIndex = (MainActivity.cameraFi.getUseBuiltInMicrophone()) ? 2 : (index == 1) ? 0: 1;
        // A disabled capturer overrides the mapping, because choosing disable also sets the
        // built-in flag and would otherwise show as built-in mic.
        if (AudioCapturer.getInstance(MainActivity.cameraFi).isAudioDisabled()) {
            audioRecordingText.setText(audioSourceNames[0]);
        } else {
            audioRecordingText.setText(audioSourceNames[selectedIndex]);
        }

        sampleRateSpinner = (Spinner) findViewById(R.id.spinnerSelectAudioSampleRate);
        sampleRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                if (!sampleRateSelected) {
                    sampleRateSelected = true;
                    return;
                }

                // The position indexes the list from getAudioSampleRate, or the single not-found
                // entry when that list was null.
                MainActivity.cameraFi.setCurAudioLocation(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        setupSampleRateSpinner();

        ((TextView) findViewById(R.id.textViewPurchase))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

        ((TextView) findViewById(R.id.textViewAbout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Joins the app, native library and jar version strings into one message;
                        // the OK button only dismisses the dialog.
                        String libVersion = MainActivity.cameraFi.getLibraryVersion();
                        String jarVersion = MainActivity.cameraFi.getJarVersion();
                        String apkVersion = CameraFi.getVersionName();

                        String version = String.format("apk version : %s\nlib version : %s(%s)", apkVersion, libVersion, jarVersion);
                        String message = String.format("%s\n\n%s\n\n%s", version, "This software is based in part on the work of the Independent JPEG Group.", "Homepage : www.vendor.example");
                        message += "\nContact US : support@vendor.example";
                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle(getResources().getString(R.string.about))
                                .setMessage(message)
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });

        inputVolumeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slider starts at the raw value last stored by applyInputVolume, not at the
                // scaled value sent to cameraFi.
                showVolumeDialog(MainActivity.inputVolume);
            }
        });

        ((TextView) findViewById(R.id.textView_system_information))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSystemInformation();
                    }
                });

        ((TextView) findViewById(R.id.textViewFeedback))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showFeedbackDialog();
                    }
                });

        ((TextView) findViewById(R.id.textView_more_camera_settings))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openMoreCameraSettings();
                    }
                });

        DebugLog.e(DebugLog.getMethodName());
    }

    public void loadDeviceInfo() {

        // Taken from the "devinfo" extra of the launching intent; when that extra is absent,
        // getIntArrayExtra yields null and that null is passed on.
        int[] devInfo = getIntent().getIntArrayExtra("devinfo");
        MainActivity.cameraFi.parseVaultDeviceInfo(devInfo);
    }

    public void loadAudioInfo() {

        // Same pattern as loadDeviceInfo, using the "audioSamplerateList" extra.
        int[] audioInfo = getIntent().getIntArrayExtra("audioSamplerateList");
        MainActivity.cameraFi.parseVaultAudioInfo(audioInfo);
    }


    public void setupCameraSpinner() {
        DebugLog.s(DebugLog.getMethodName());

        // Lists the devices the USB monitor reports right now; the adapter turns a null list into
        // an empty one.
        cameraDeviceAdapter = new DeviceListAdapter(MainActivity.context, MainActivity.cameraFi.getUSBMonitor().listUsbDevices());
        cameraSpinner.setAdapter(cameraDeviceAdapter);
        DebugLog.l(DebugLog.getMethodName(), "MainActivity.cf.getCurCameraLocation() : %d", MainActivity.cameraFi.getCurCameraLocation());
        // The stored index lines up with spinner rows because the adapter holds the same
        // listUsbDevices result that the camera listener maps back to.
        cameraSpinner.setSelection(MainActivity.cameraFi.getCurCameraLocation());
        cameraDeviceAdapter.notifyDataSetChanged();

        DebugLog.e(DebugLog.getMethodName());

    }

    /**
     * Labels shown on audioRecordingText and in the source dialog; filled in onCreate before any
     * dialog can open.
     */
    private String[] audioSourceNames;
    /**
     * Holds the dialog choice between item taps and the OK button.
     */
    private int selectedAudioSource;
    public void setupVideoSizeSpinner() {

        // A null result is replaced by a one-entry placeholder, so the spinner still shows a row.
        videoSizes = MainActivity.cameraFi.getVideoSize();

        if (videoSizes == null) {
            videoSizes = new String[1];
            videoSizes[0] = getResources().getString(R.string.not_found_camera);

            videoSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, videoSizes);
            videoSizeSpinner.setAdapter(videoSizeAdapter);
            videoSizeSpinner.setSelection(MainActivity.cameraFi.getCurDeviceLocation());
        }
        else{
            videoSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, videoSizes);
            videoSizeSpinner.setAdapter(videoSizeAdapter);
            videoSizeSpinner.setSelection(MainActivity.cameraFi.getCurDeviceLocation());
        }
        videoSizeAdapter.notifyDataSetChanged();
    }

    // Compacts the supported sizes to the front of videoSizes; size[0] gets their count, size[1] the new index of the current one.
    public void filterVideoSizes(int[] size){

        int k = 0;
        int defaultSizeNum = 0;
        // Example: sizes {1920x1080 MJPEG, 1280x720 MJPEG, 640x480 YUYV} with current index 2 give
        // k=2, the first two slots 1280x720 MJPEG and 640x480 YUYV, and size = {2, 1}. The third
        // slot keeps its old text, so callers must stop at size[0].
        for (int i = 0 ; i < videoSizes.length ; i++){
            if(videoSizes[i].contains("1280x720, MJPEG") || videoSizes[i].contains("1280x720, YUYV") || videoSizes[i].contains("640x480, MJPEG") || videoSizes[i].contains("640x480, YUYV")) {
                // If the current size is filtered out, size[1] stays 0, the first kept entry. size
                // must have room for two values, and videoSizes must be non-null.
                if (i == MainActivity.cameraFi.getCurDeviceLocation())
                    defaultSizeNum = k;
                videoSizes[k] = videoSizes[i];
                k++;
            }
        }
        size[0] = k;
        size[1] = defaultSizeNum;
    }

    public void setupViewModeSpinner() {
        // The order sets the meaning of setViewMode's argument: 0 fit to window, 1 fit to video.
        String[] viewModes = new String[] { getResources().getString(R.string.fit_to_window),
                getResources().getString(R.string.fit_to_video), };

        viewModeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, viewModes);
        viewModeSpinner.setAdapter(viewModeAdapter);
        viewModeSpinner.setSelection(MainActivity.cameraFi.getViewMode());
        viewModeAdapter.notifyDataSetChanged();
    }

    public void setupAudioRecordingSpinner() {
        audioRecordingSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View view,
                                               int position, long id) {

                        // Child 0 is the view shown in the closed spinner and can be null before
                        // layout; its text is recolored on every selection, including the skipped
                        // first one.
                        if (arg0.getChildAt(0) != null)
							((TextView) arg0.getChildAt(0))
									.setTextColor(Color.BLACK);

                        if (!audioRecordingSelected) {
                            audioRecordingSelected = true;
                            return;
                        }

                        // Every choice stores recording mode 2; disable and built-in both set the
                        // built-in flag, and only disable marks the capturer disabled. For
                        // example, position 1 gives built-in false and disabled false.
                        MainActivity.cameraFi.setAudioRecording(2);
                        MainActivity.cameraFi.setUseBuiltInMicrophone(position != 1);
                        AudioCapturer.getInstance(MainActivity.cameraFi).setAudioDisabled(position == 0);
                    }

			                    @Override
			                    public void onNothingSelected(AdapterView<?> arg0) {
			                    }
                });

        String[] audioSource = new String[] {
                getResources().getString(R.string.disable),
                getResources().getString(R.string.usb_audio),
                getResources().getString(R.string.built_in_mic),
        };

        audioSourceAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, audioSource);
        audioRecordingSpinner.setAdapter(audioSourceAdapter);

        // Same mapping as for audioRecordingText in onCreate, with a disabled capturer forcing
        // position 0.
        int index = MainActivity.cameraFi.getAudioRecording();
        int selectedIndex = (MainActivity.cameraFi.getUseBuiltInMicrophone()) ? 2 : (index == 1) ? 0: 1;
        if (AudioCapturer.getInstance(MainActivity.cameraFi).isAudioDisabled()) {
            audioRecordingSpinner.setSelection(0);
        } else {
            audioRecordingSpinner.setSelection(selectedIndex);
        }

        audioSourceAdapter.notifyDataSetChanged();

    }

    public void setupSampleRateSpinner() {

        // A null list becomes one not-found entry, so the spinner always has a row to select.
        String[] sampleRates = MainActivity.cameraFi.getAudioSampleRate();

        if (sampleRates == null) {
            sampleRates = new String[1];
            sampleRates[0] = getResources().getString(R.string.not_found_mic);
        }

        sampleRateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sampleRates);
        sampleRateSpinner.setAdapter(sampleRateAdapter);

        // Restores the stored rate index; the callback it causes is skipped through
        // sampleRateSelected.
        sampleRateSpinner.setSelection(MainActivity.cameraFi.getCurAudioLocation());
        sampleRateAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Drops the static hold on this instance unless a newer one has replaced it.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        DebugLog.s(DebugLog.getMethodName());
        DebugLog.l(DebugLog.getMethodName(), "keyCode:" + keyCode);

        // A repeat count of 0 ignores auto-repeat events from a held back key, so settings are
        // applied and the activity finishes once.
        if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
            // Settings are applied before the result is set and the activity finishes.
            MainActivity.cameraFi.updateCameraSettings();
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && e.getRepeatCount() == 20){
            MainActivity.cameraFi.setDebugMode(true);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && e.getRepeatCount() == 20){
            MainActivity.cameraFi.setDebugMode(false);
        }

        DebugLog.e(DebugLog.getMethodName());
        return super.onKeyDown(keyCode, e);
    }

    private void openSystemInformation() {
        DebugLog.s(DebugLog.getMethodName());
        startActivity(new Intent(this, SystemInformationActivity.class));
        DebugLog.e(DebugLog.getMethodName());
    }

    private void showFeedbackDialog() {
        DebugLog.s(DebugLog.getMethodName());
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Neutral and positive share one email path: neutral tags the subject as a bug
                // report and fills the body with info on the connected camera, while positive tags
                // it as a feature suggestion with an empty body.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        String subject = String.format("[%s][%s v%s]",
                                (which == DialogInterface.BUTTON_NEUTRAL) ? getResources().getString(R.string.report_a_bug) : getResources().getString(R.string.suggest_a_feature),
                                getResources().getString(R.string.app_name),
                                CameraFi.getVersionName()
                        );
                        String message = (which == DialogInterface.BUTTON_NEUTRAL) ? FeedbackHelper.buildDeviceInfo(AppUtils.getConnectedCameraInfo(MenuActivity.this)) : "";
                        FeedbackHelper.sendFeedbackEmail(MenuActivity.this, subject, message);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Negative opens the app's store page through a market-scheme view intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.dradalia.camerafi"));
                        startActivity(intent);
                        break;
                }
            }
        };

        new AlertDialog.Builder(MenuActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.feedback)
                .setMessage(R.string.feedback_)
                .setNegativeButton(R.string.rate_us, onClickListener)
                .setNeutralButton(R.string.report_a_bug, onClickListener)
                .setPositiveButton(R.string.suggest_a_feature, onClickListener)
                .show();
        DebugLog.e(DebugLog.getMethodName());
    }

    private void openMoreCameraSettings() {
        DebugLog.s(DebugLog.getMethodName());
        startActivity(new Intent(this, MoreCameraSettingsActivity.class));
        DebugLog.e(DebugLog.getMethodName());
    }

    public void showVolumeDialog(int value) {

        // The Holo theme applies only to this dialog, through the wrapper context.
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_volume_seekbar,
                (ViewGroup) findViewById(R.id.layout_dialog));

        builder.setIcon(R.drawable.ic_action_volume_on);
        builder.setTitle(R.string.input_volume_seekbar_title);
        builder.setView(layout);
        SeekBar s = (SeekBar) layout.findViewById(R.id.seekBarAudioInputControl);
        s.setProgress(value);
        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider move is applied at once; the listener is attached after setProgress,
                // so the starting value is not re-applied, and OK only dismisses.
                applyInputVolume(progress);
            }
        });

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    public void applyInputVolume(int volume) {
        // Keeps the raw value for the next dialog while cameraFi gets the scaled one; for example,
        // 50 becomes 45 and 99 becomes 89 through integer division.
        MainActivity.inputVolume = volume;

        // scale the 0-100 slider value to 90%
        int normalizedVolume = volume * 90 / 100;
        MainActivity.cameraFi.setAudioVolume(normalizedVolume);
    }


    private void showAudioSourceDialog() {
        int curAudioRecording = MainActivity.cameraFi.getAudioRecording();
        int checkedItem;
        // Same state-to-position mapping as the audio spinner, with a disabled capturer forcing 0
        // just below.
        if (MainActivity.cameraFi.getUseBuiltInMicrophone())
            checkedItem = 2;
        else
            checkedItem = (curAudioRecording == 1) ? 0: 1;
        if (AudioCapturer.getInstance(MainActivity.cameraFi).isAudioDisabled()) {
            checkedItem = 0;
        }
        // OK without a tap applies the checked item.
        selectedAudioSource = checkedItem;

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.broadcast_privacy))
                .setSingleChoiceItems(audioSourceNames, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedAudioSource = which;
                            }
                        })
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Makes the same three writes as the audio spinner for the chosen
                                // position, then updates the label; Cancel changes nothing.
                                MainActivity.cameraFi.setAudioRecording(2);
                                MainActivity.cameraFi.setUseBuiltInMicrophone(selectedAudioSource != 1);
                                AudioCapturer.getInstance(MainActivity.cameraFi).setAudioDisabled(selectedAudioSource == 0);
                                audioRecordingText.setText(audioSourceNames[selectedAudioSource]);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    public void setupNoop(){
    }

    TextView videoSizeText;
    private DeviceListAdapter cameraDeviceAdapter;

    /**
     * Backs the camera spinner with the USB device list; getItem returns the UsbDevice itself,
     * which the camera listener casts.
     */
    static final class DeviceListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final List<UsbDevice> mList;
        public DeviceListAdapter(final Context context, final List<UsbDevice> list) {
            super();
            mInflater = LayoutInflater.from(context);
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            mList = list != null ? list : new ArrayList<UsbDevice>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public UsbDevice getItem(final int position) {
            return getDeviceAt(position);
        }

        public UsbDevice getDeviceAt(final int position) {
            // Out-of-range positions give null rather than an exception.
            return ((position >= 0) && (position < mList.size())) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // Ids are positions, so they identify a device only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rv = convertView;
            // Reuses convertView when the spinner offers one, and inflates the row layout
            // otherwise.
            if(rv == null) {
                rv = mInflater.inflate(R.layout.listitem_device, parent, false);
            }
            // Text is set only when the row root is a CheckedTextView; any other root is returned
            // unfilled.
            if (rv instanceof CheckedTextView) {
                final UsbDevice device = getDeviceAt(position);
                final CheckedTextView tv = (CheckedTextView)rv;
                tv.setText(MainActivity.cameraFi.getCameraName(device));
                tv.setTextColor(Color.BLUE);
            }
            return rv;
        }

    }

}
