/*
 * Dialog where the user types a title and picks a privacy level, then creates a live broadcast on
 * YouTube or Facebook, whichever the shared StreamPrefs marks as selected. Tapping create runs a
 * chain of guards: title, network, stream checker, account, device, microphone and video size. It
 * then hands the request to TaskManager for Google or to FacebookApi for Facebook. On the Google
 * path this dialog is the callback: onBroadcastCreated stores the returned stream details in
 * StreamPrefs, logs the live and hands off to MainActivity, while onBroadcastError picks a dialog
 * or message from the error text. Privacy changes are written to StreamPrefs as soon as the
 * spinner changes.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.WebviewActivity;

public class CreateBroadcastDialog extends Dialog implements View.OnClickListener, AuthDialogs.ApiCallback {

    private Context context;
    private EditText titleEdit;
    private LinearLayout createButton;
    private ImageView createIcon;
    private TextView createButtonText;
    private Spinner privacySpinner;
    /**
     * Spinner labels in position order, filled in onCreate. Position 1 depends on the platform (my
     * friends on Facebook, unlisted otherwise), and both the selection listener and
     * updateSpinnerSelection rely on this order.
     */
    String [] privacyOptions;
    private MainActivity mainActivity;
    /**
     * Read for account, platform and privacy; written back with the title, privacy and the stream
     * URL, key and IDs.
     */
    public StreamPrefs prefs;

    /**
     * Prefilled title: the saved title if there is one, otherwise built from the account name. For
     * example, account "demo" gives "demo's broadcast".
     */
    private String defaultTitle;

    private CameraSetupChecker streamChecker;
    private SessionLogger sessionLogger;

    public CreateBroadcastDialog(Context context, int theme, StreamPrefs prefs, CameraSetupChecker streamChecker) {
        super(context, theme);
        // The context must be a MainActivity: the cast fails otherwise, and most later steps call
        // back into it.
        mainActivity = (MainActivity)context;
        this.context = context;
        this.prefs = prefs;
        this.streamChecker = streamChecker;
        sessionLogger = new SessionLogger(mainActivity);
        // equals is called on the result, so getTitle must not return null here.
        if (prefs.getTitle().equals("")) {
            defaultTitle = prefs.getAccountName() + "'s broadcast";
        } else {
            defaultTitle = prefs.getTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_create_dialog);

        titleEdit = (EditText) findViewById(R.id.create_dialog_title);
        privacySpinner = (Spinner) findViewById(R.id.spinnerPrivacy);

        createButton = (LinearLayout) findViewById(R.id.youtubeCreateBtn);
        createButton.setOnClickListener(this);
        createIcon = (ImageView) findViewById(R.id.create_icon);
        createButtonText = (TextView) findViewById(R.id.youtubeCreateBtnText);

        // The button look and the middle privacy label depend on the platform chosen in prefs.
        if(prefs.isFacebookSelected()) {
            createButton.setBackgroundResource(R.drawable.facebook_create_btn_bg);
            createIcon.setImageResource(R.drawable.facebook_create_icon);
            privacyOptions = new String[] {StreamPrefs.publicText, StreamPrefs.myFriendsText, StreamPrefs.privateText};
        } else {
            createButton.setBackgroundResource(R.drawable.youtube_create_btn_bg);
            createIcon.setImageResource(R.drawable.youtube_create_icon);
            privacyOptions = new String[] {StreamPrefs.publicText, StreamPrefs.unlistedText, StreamPrefs.privateText};
        }

        titleEdit.setText(defaultTitle);

        privacySpinner.setBackgroundColor(Color.parseColor("#00000000"));

        PrivacyAdapter privacyAdapter = new PrivacyAdapter(context, R.layout.spinner_item, privacyOptions);
        privacySpinner.setAdapter(privacyAdapter);

        privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The position maps back to a privacy constant: 0 is public, 2 is private, and 1
                // depends on the platform, mirroring the label order built above.
                if (position==0) {
                    prefs.setPrivacyStatus(StreamPrefs.PRIVACY_PUBLIC);
                } else if (position==1) {
                    if (prefs.isFacebookSelected()) {
                        prefs.setPrivacyStatus(StreamPrefs.PRIVACY_MYFRIENDS);
                    } else {
                        prefs.setPrivacyStatus(StreamPrefs.PRIVACY_UNLISTED);
                    }
                } else if (position==2) {
                    prefs.setPrivacyStatus(StreamPrefs.PRIVACY_PRIVATE);
                }

                // Re-syncs the spinner with the stored status and refreshes MainActivity's loading
                // indicator.
                updateSpinnerSelection();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Initial sync, so the spinner opens on the privacy already stored in prefs rather than on
        // position 0.
        updateSpinnerSelection();

        createButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,
                                   MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        break;
                }

                // Returning false leaves the touch unconsumed, so the click listener set above
                // still receives onClick.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Saves the typed title on Back, so the next dialog built from these prefs prefills it
        // through defaultTitle.
        prefs.setTitle(titleEdit.getText().toString());
        super.onBackPressed();
    }

    @Override
    public void onBroadcastCreated(String taskName, ApiResponse response) {
        LoadingIndicator indicator = new LoadingIndicator(context, prefs);
        indicator.setVisible(true);

        // The response is cast to LiveStreamInfo. A null response skips the update, and the reads
        // below then use whatever prefs already held.
        LiveStreamInfo info = (LiveStreamInfo)response;
        if (info != null) {
            // The stream URL is the RTMP base and the key joined by a slash: base B and key K give
            // B/K.
            prefs.setStreamUrl(info.getRtmpUrl() + "/" + info.getStreamKey());
            prefs.setStreamKey(info.getStreamKey());
            prefs.setBroadcastId(info.getBroadcastId());
            prefs.setBackupUrl(info.getBackupUrl());
        }
        String videoId = prefs.getBroadcastId();
        String resolution = prefs.getResolution();
        String privacy = prefs.getPrivacyStatus();
        String channel = prefs.getAccountName();
        String title = prefs.getTitle();
        // The watch URL is built from the broadcast ID just stored. The log entry gets an empty
        // thumbnail and a view count of "0".
        String videoUrl = "https://www.youtube.com/watch?v=" + prefs.getBroadcastId();
        String thumbnail = "";
        String viewCount = "0";

        new BroadcastLogger(mainActivity).insertLive(videoId, "Youtube", resolution, privacy, channel, title, videoUrl, thumbnail, viewCount);

        mainActivity.sendEvent("Create");
        mainActivity.notifyStatus(11, false);

        mainActivity.dismissDialog();
    }

    @Override
    public void onBroadcastError(String taskName, int errorCode, String error) {
        // The error text decides the response. The not-enabled message brings up a sign-up prompt,
        // the exact string "getCredential fail" an authentication dialog, and a quota error a
        // quota dialog. Anything else is shown raw by MainActivity. Any exception, including one
        // from a null error, is only printed.
        try {
        if (error.contains("The user is not enabled for live streaming.")) {
            showSignupDialog();
        } else if(error.equals("getCredential fail")){

            // get credential fail
            showErrorDialog(mainActivity.getString(R.string.id_authentication_fails), mainActivity.getString(R.string.an_error_has_occurred_in_the_user_authentication));
        } else if(error.contains(ErrorConstants.ERROR_QUOTA_EXCEEDED)){
            showErrorDialog(mainActivity.getString(R.string.quotaExceeded), mainActivity.getString(R.string.request_cannot_be_completed_quotaExceeded));
        } else {
            mainActivity.showMessage(error);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the create button is handled. The guards below return early in order, and some show
        // a message first.
        if (view.getId() == R.id.youtubeCreateBtn) {
            String title = titleEdit.getText().toString();
            // Tags are the title plus a fixed suffix on a new line. For example, title "Demo"
            // gives "Demo", a newline, then the suffix.
            String tags = title + "\nwith CameraFi Live";

            if (title == null || title.equals("")) {
                Toast.makeText(context, "Input your broadcast title",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mainActivity.isNetworkAvailable())
                return;

            if (streamChecker.isAvailable())
                return;

            if (prefs.isGoogleSelected()) {
                // A Google broadcast needs a stored account email; if it is empty, the user is
                // asked to log in again.
                if ("".equals(prefs.getAccountEmail())) {
                    mainActivity.showMessage(mainActivity.getString(R.string.please_log_in_again));
                    return;
                }
            }

            // With no device attached, the session is reset and nothing is created.
            if (mainActivity.isNoDevice()) {
                mainActivity.showMessage(mainActivity.getString(R.string.no_device));
                mainActivity.resetSession(true);
                return;
            }

            // If either the microphone check or the video size check returns false, the request
            // stops here.
            if (!streamChecker.checkMicrophone() || !streamChecker.checkVideoSize(1))
                return;

            // The typed title is what the side panel and the live log show.
            prefs.setTitle(title);

            // Google requests go through TaskManager with this dialog as the callback, so the
            // result arrives in onBroadcastCreated or onBroadcastError. The Facebook call receives
            // sessionLogger instead of this dialog.
            if (prefs.isGoogleSelected()) {
                TaskManager.getInstance().startBroadcastRequest(context, prefs.getAccountEmail(), title, tags, prefs.getPrivacyStatus(),
                        "", prefs.isYoutube360Live(), this);
            } else if (prefs.isFacebookSelected()) {
                FacebookApi.getInstance().createLive(context, prefs.getAccessToken(), tags, title, prefs.getPrivacyStatus(), prefs.getStreamKey(), sessionLogger);
            }
        }
    }

    private void openLoginWebview() {
        Intent intent = new Intent( context, WebviewActivity.class );
        intent.putExtra( "email", prefs.getAccountEmail() );
        mainActivity.startActivity(intent);
    }

    private void showSignupDialog() {
        // Posted with runOnUiThread, so callers on any thread can show the prompt.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        String title = mainActivity.getString(R.string.youtube_live_streaming_signup);
        // The message is the localized channel text, the account name in parentheses, then the
        // sign-up text.
        String msg = mainActivity.getString(R.string.your_channel) + " (" + prefs.getAccountName() + ") " + mainActivity.getString(R.string.signup_youtube_live_streaming);
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openLoginWebview();
                    }
                })
                .setNegativeButton(mainActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog createDialog = builder.create();
                createDialog.show();
            }
        });
    }

    private void showErrorDialog(final String title, final String message) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(mainActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // The handler is empty: AlertDialog dismisses itself when a button is
                            // pressed.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog createDialog = builder.create();
                createDialog.show();
            }
        });
    }

    private void updateSpinnerSelection() {
        // This is the reverse of the selection listener. Unlisted and my friends both map to
        // position 1, and an unknown status leaves the selection unchanged.
        if (prefs.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PUBLIC))
            privacySpinner.setSelection(0);
        else if (prefs.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PRIVATE))
            privacySpinner.setSelection(2);
        else if (prefs.getPrivacyStatus().equals(StreamPrefs.PRIVACY_UNLISTED))
            privacySpinner.setSelection(1);
        else if (prefs.getPrivacyStatus().equals(StreamPrefs.PRIVACY_MYFRIENDS))
            privacySpinner.setSelection(1);

        if(mainActivity.loadingIndicator != null)
            mainActivity.loadingIndicator.refresh();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSignedIn(String account) {

    }


    /**
     * Spinner adapter that builds both the closed view and the dropdown rows through
     * buildItemView, so both show the same icon and label.
     */
    public class PrivacyAdapter extends ArrayAdapter<String> {

        public PrivacyAdapter(Context context, int textViewResourceId, String[] items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }

        public View buildItemView(int position, View convertView,
                                  ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView label = (TextView) row.findViewById(R.id.weekofday);
            label.setText(privacyOptions[position]);
            ImageView icon = (ImageView) row.findViewById(com.facebook.R.id.icon);
            // The icon follows the label: public, unlisted, my friends or private. A label
            // matching none of these keeps the layout's own icon.
            if (privacyOptions[position] == StreamPrefs.publicText) {
                icon.setImageResource(R.drawable.public_icon);
            } else if (privacyOptions[position] == StreamPrefs.unlistedText) {
                icon.setImageResource(R.drawable.unlisted_icon);
            } else if (privacyOptions[position] == StreamPrefs.myFriendsText) {
                icon.setImageResource(R.drawable.myfriends_icon);
            } else if (privacyOptions[position] == StreamPrefs.privateText) {
                icon.setImageResource(R.drawable.private_icon);
            }
            return row;
        }

    }

}
