/*
 * Runs the streaming settings screen: account and channel, broadcast title, privacy, resolution,
 * RTMP URL, the 360 option, audio source, the about, feedback, purchase and system-info entries,
 * and an ad banner. onCreate reads StreamPrefs to fill the views and hides the rows that do not
 * apply to the selected service, then wires each row to a dialog or another screen. While a live
 * event is active, title and privacy changes go out through updateBroadcast and come back through
 * onResponse, with pendingAction linking the two; other choices write to StreamPrefs at once. The
 * title, RTMP URL and 360 flag are saved only when Back is pressed. The purchase entry first
 * passes requestAccountPermission, whose answer may arrive later through
 * onRequestPermissionsResult or onActivityResult.
 */
package com.dradalia.camerafi.liveice;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.LibraryLog;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.VaultAdView;
import unnamed.AudioCapturer;
import unnamed.StatusResult;
import unnamed.TaskManager;
import unnamed.DeviceAuthActivity;
import unnamed.PurchaseManager;
import unnamed.FeedbackHelper;
import unnamed.CameraSetupChecker;
import unnamed.ActivityLauncher;
import unnamed.StreamPrefs;
import unnamed.AppUtils;
import unnamed.DebugLog;

public class SettingActivity extends DeviceAuthActivity implements
		PurchaseManager.PurchaseCallback
{

	/**
	 * Set in onCreate and cleared in onDestroy. Click listeners and PurchaseManager use it as
	 * their context, so it is null once the activity is destroyed.
	 */
	public static SettingActivity instance;

	protected CameraSetupChecker setupChecker;
	protected StreamPrefs settings;

	TextView TextViewChannelName;
	String broadcastTitle;
	EditText TextViewTitle;
	TextView TextViewPrivacyStatus;
	TextView TextViewResolution;
	LinearLayout rtmpUrl_layout;
	CheckBox CheckBox360;
	LinearLayout TextviewChannel_layout;
	LinearLayout TextviewAccount_layout;
	LinearLayout checkBox360_layout;
	TextView TextViewAccount;
	Intent launchIntent;

	EditText EditTextRtmpUrl;
	/**
	 * Position in the resolution dialog list: 0 is SD, 1 is HD and 2 is Full HD, the same mapping
	 * that saveResolution turns back into a StreamPrefs value.
	 */
	int resolutionIndex=0;
	/**
	 * Position in the privacy dialog list: 0 is public, 1 is unlisted or my-friends depending on
	 * the service, and 2 is private.
	 */
	int privacyIndex=0;
	/**
	 * Dialog choices held until OK is pressed; pendingAction names the property last sent to
	 * updateBroadcast.
	 */
	int pendingPrivacy;
	int pendingResolution;
	String pendingAction;
	TextView audioSettingButton,TextView_System_Information,TextViewFeedback,TextViewPurchase,TextViewAbout;
	LinearLayout youtube_info_layout;
	LinearLayout moreSettingsLine;
	TextView moreSettingsView;
	/**
	 * These labels appear both in TextViewResolution and as the dialog entries, so initResolution,
	 * showResolutionDialog and saveResolution must use the same three strings.
	 */
	String sdResolutionLabel = StreamPrefs.resolution480p + " (SD 4:3)";
	String hdResolutionLabel = StreamPrefs.resolution720p + " (HD 16:9)";
	String fullHdResolutionLabel = StreamPrefs.resolution1080p + " (Full HD 16:9)";

	// ###ADVERTISEMENT###
	private RelativeLayout bannerLayout;
	private VaultAdView bannerAd;

	public boolean bannerAllowed = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setFullScreen();
		setupActionBar();

		// Assigned before CameraSetupChecker is built because that object receives it as its
		// context.
		instance = this;
		settings = new StreamPrefs(SettingActivity.this);
		setupChecker = new CameraSetupChecker(instance,
				MainActivity.cameraFi);

		youtube_info_layout = (LinearLayout) findViewById(R.id.youtube_info_layout);

		TextviewAccount_layout = (LinearLayout) findViewById(R.id.TextviewAccount_layout);
		TextviewChannel_layout = (LinearLayout) findViewById(R.id.TextviewChannel_layout);
		checkBox360_layout = (LinearLayout) findViewById(R.id.CheckBox360_layout);

		// The account row is hidden for every service, even when the branch below fills
		// TextViewAccount.
		TextviewAccount_layout.setVisibility(View.GONE);

		TextViewAccount = (TextView) findViewById(R.id.TextViewAccount);
		TextViewTitle = (EditText) findViewById(R.id.TextViewTitle);
		TextViewPrivacyStatus = (TextView) findViewById(R.id.TextViewPrivacyStatus);
		TextViewResolution = (TextView) findViewById(R.id.TextViewResolution);

		moreSettingsLine = (LinearLayout) findViewById(R.id.TextViewMoreSettingsLine);
		moreSettingsView = (TextView) findViewById(R.id.TextViewMoreSettings);

		moreSettingsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityLauncher.openVideoSettings(instance);
			}
		});

		rtmpUrl_layout = (LinearLayout) findViewById(R.id.EditTextRtmpUrl_layout);
		EditTextRtmpUrl = (EditText) findViewById(R.id.EditTextRtmpUrl);

		audioSettingButton = (TextView) findViewById(R.id.audioSettingBtn);
		TextView_System_Information = (TextView) findViewById(R.id.textView_system_information);
		TextViewFeedback = (TextView) findViewById(R.id.textViewFeedback);
		TextViewPurchase = (TextView) findViewById(R.id.textViewPurchase);
		TextViewAbout = (TextView) findViewById(R.id.textViewAbout);
		CheckBox360 = (CheckBox) findViewById(R.id.CheckBox360);
		CheckBox360.setChecked(settings.isYoutube360Live());

		// Google shows the title and privacy rows without the RTMP field, Facebook also hides the
		// channel row, and any other server shows only the RTMP URL field, prefilled from
		// settings.
		if (settings.isGoogleSelected())
		{
			TextViewAccount.setText(settings.getAccountName());
			initAccountInfo();
			rtmpUrl_layout.setVisibility(View.GONE);
			checkBox360_layout.setVisibility(View.GONE);
		}
		else if (settings.isFacebookSelected())
		{
			initAccountInfo();
			TextviewChannel_layout.setVisibility(View.GONE);
			checkBox360_layout.setVisibility(View.GONE);
			rtmpUrl_layout.setVisibility(View.GONE);

		}
		else
		{

			TextviewChannel_layout.setVisibility(View.GONE);
			checkBox360_layout.setVisibility(View.GONE);
			youtube_info_layout.setVisibility(View.GONE);
			EditTextRtmpUrl.setText(settings.getRtmpUrl());

		}
		// These init calls run for every service, including rows that were just hidden.
		initChannelName();

		initPrivacyStatus();

		initResolution();
		initAudioSettings();

		initSystemInfoButton();
		initFeedbackButton();
		initPurchaseButton();
		initAboutButton();

		// Kept so that the resolution dialog can return it with setResult(RESULT_OK) when this
		// activity finishes.
		launchIntent = getIntent();

		bannerLayout = (RelativeLayout) findViewById(R.id.rLayout_Banner);
		// showBanner creates and attaches a banner first; refreshBanner then hides it again if the
		// user is premium.
		showBanner();
		refreshBanner();


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A successful return with request code 0 may have changed the audio source, so the button
		// label is rebuilt.
		if (resultCode == RESULT_OK && requestCode == 0)
		{
			updateAudioSettingLabel();
		}

		// Returning from the app details screen opened by openAppSettings retries the permission
		// check, and the purchase dialog opens if it now passes.
		if (requestCode == StreamPrefs.appDetailsRequestCode)
		{
			if (requestAccountPermission())
			{
				new PurchaseManager(SettingActivity.this,
						SettingActivity.this).showPurchaseDialog();
			}
		}

		if (requestCode == 1000
				&& resultCode == RESULT_OK)
		{
			// The returned intent carries the chosen account name under
			// AccountManager.KEY_ACCOUNT_NAME, and that name is passed to the license dialog.
			String mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			new PurchaseManager(instance,
					instance).showLicenseDialog(mEmail);

		}






	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The premium flag is re-read on every resume, so the More Settings row follows the latest
		// value of MainActivity.isPremium.
		if(MainActivity.isPremium == true) {
			moreSettingsLine.setVisibility(View.VISIBLE);
			moreSettingsView.setVisibility(View.VISIBLE);
		}else {
			moreSettingsLine.setVisibility(View.GONE);
			moreSettingsView.setVisibility(View.GONE);
		}
	}

	public void initChannelName()
	{

		TextViewChannelName = (TextView) findViewById(R.id.TextViewChannelName);
		TextViewChannelName.setText(settings.getAccountName());
		TextViewChannelName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the channel name restarts device authorization for the stored account
				// through the inherited startDeviceAuthorization.
				startDeviceAuthorization(settings.getAccountName());
			}
		});
	}

	public void initPrivacyStatus()
	{

		// A stored value that matches none of the four constants leaves the label empty and
		// privacyIndex at its earlier value, which is 0 on a new activity.
		if (settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PUBLIC))
		{
			applyPrivacy(StreamPrefs.PRIVACY_PUBLIC);
		}
		else if (settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_UNLISTED))
		{
			applyPrivacy(StreamPrefs.PRIVACY_UNLISTED);
		}
		else if (settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_MYFRIENDS))
		{
			applyPrivacy(StreamPrefs.PRIVACY_MYFRIENDS);
		}
		else if (settings.getPrivacyStatus().equals(StreamPrefs.PRIVACY_PRIVATE))
		{
			applyPrivacy(StreamPrefs.PRIVACY_PRIVATE);

		}
		TextViewPrivacyStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPrivacyDialog();
			}

		});

	}

	// Get title resulting from dialog box
	public void applyTitle(String title)
	{

		// broadcastTitle is kept in step so that the next title dialog opens with this value.
		settings.setTitle(title);

		TextViewTitle.setText(title);
		broadcastTitle = title;

	}

	public void applyPrivacy(String privacyStatus)
	{
		settings.setPrivacyStatus(privacyStatus);
		// Each match sets both the label and the dialog index. For example, PRIVACY_MYFRIENDS
		// shows myFriendsText with index 1, which is slot 1 of the Facebook list in
		// showPrivacyDialog. An unknown value is still saved, but the label and index stay as they
		// were.
		if (privacyStatus.equals(StreamPrefs.PRIVACY_PUBLIC))
		{
			TextViewPrivacyStatus.setText(StreamPrefs.publicText);
			privacyIndex = 0;
		}
		else if (privacyStatus.equals(StreamPrefs.PRIVACY_UNLISTED))
		{
			TextViewPrivacyStatus.setText(StreamPrefs.unlistedText);
			privacyIndex = 1;
		}
		else if (privacyStatus.equals(StreamPrefs.PRIVACY_MYFRIENDS))
		{
			TextViewPrivacyStatus.setText(StreamPrefs.myFriendsText);
			privacyIndex = 1;
		}
		else if (privacyStatus.equals(StreamPrefs.PRIVACY_PRIVATE))
		{
			TextViewPrivacyStatus.setText(StreamPrefs.privateText);
			privacyIndex = 2;
		}
	}

	private void initResolution()
	{
		// Any stored value other than 480p or 720p, including 1080p, maps to index 2 and the Full
		// HD label.
		if (settings.getResolution().equals(StreamPrefs.resolution480p))
		{
			resolutionIndex = 0;
			TextViewResolution.setText(sdResolutionLabel);
		}
		else if (settings.getResolution().equals(StreamPrefs.resolution720p))
		{
			resolutionIndex = 1;
			TextViewResolution.setText(hdResolutionLabel);
		}
		else
		{
			resolutionIndex = 2;
			TextViewResolution.setText(fullHdResolutionLabel);
		}

		TextViewResolution.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// While a live event is active the resolution is locked; a toast explains this and
				// the dialog does not open.
				if (settings.isGoogleActive())
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.not_change_resolution),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					showResolutionDialog();
				}
			}
		});
	}

	private void updateAudioSettingLabel()
	{

		String audioSources[] = {getResources().getString(R.string.disable), getResources().getString(R.string.usb_audio),
				getResources().getString(R.string.built_in_mic)};
		int selectedAudioSource = getAudioInputSource();

		// Disabled capture forces index 0, the "disable" entry. Otherwise getAudioInputSource must
		// return 0..2 to fit audioSources.
		if (AudioCapturer.getInstance(MainActivity.cameraFi)
				.isAudioDisabled())
		{
			selectedAudioSource = 0;
		}

		// When AppUtils.isLgDevice is set, the button always shows a generic label instead of the
		// current source.
		if (AppUtils.isLgDevice)
		{
			audioSettingButton.setText(getString(R.string.audio_settings));
		}
		else
		{
			audioSettingButton.setText(audioSources[selectedAudioSource]);
		}
	}

	private void initAudioSettings()
	{
		updateAudioSettingLabel();

		audioSettingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityLauncher.openMenu(instance);
			}
		});
	}


	private void initAboutButton()
	{

		TextViewAbout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				String aboutMessages;
				String libraryVersion = MainActivity.cameraFi
						.getLibraryVersion();
				String jarVersion = MainActivity.cameraFi
						.getJarVersion();
				// Builds the about text as the apk version, then the library version with the jar
				// version in parentheses, then three fixed lines separated by blank lines.
				aboutMessages = String.format(

						"apk version : %s\nlib version : %s(%s)\n\n%s\n\n%s\n%s"
						,
						CameraFi.getVersionName(), libraryVersion, jarVersion,
						"This software is based in part on the work of the Independent JPEG Group."
						, "Homepage : www.homepage.example"
						, "Contact US : help@support.example"
				);

				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(SettingActivity.this
								.getResources().getString(R.string.about))
						.setMessage(aboutMessages)
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	private void initPurchaseButton()
	{
		TextViewPurchase.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				refreshAccount();
			}
		});

	}

	private void initFeedbackButton()
	{
		TextViewFeedback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				showFeedbackDialog();

			}
		});

	}

	private void initSystemInfoButton()
	{

		TextView_System_Information.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				openSystemInformation();
			}
		});

	}

	//back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		LibraryLog.s(LibraryLog.getMethodName());
		LibraryLog.l(LibraryLog.getMethodName(), "keyCode:" + keyCode);

		// Only the first Back event is handled; repeated Back events and all other keys go to the
		// default handling below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{

			// Google and Facebook save the edited title, while any other server saves the RTMP URL
			// text under the currently selected server.
			if (settings.isGoogleSelected())
			{
				settings.setTitle(TextViewTitle.getText().toString());
			}
			else if (settings.isFacebookSelected())
			{
				settings.setTitle(TextViewTitle.getText().toString());
			}
			else
			{
				settings.saveRtmpUrl(
						settings.getSelectedServer(),
						EditTextRtmpUrl.getText().toString());
			}

			if (CheckBox360.isChecked() == true)
			{
				settings.setYoutube360Live(true);
			}
			else
			{
				settings.setYoutube360Live(false);
			}

			// webView is inherited. If one is showing, Back only clears it and the screen stays
			// open; the settings above have been saved either way.
			if (webView != null)
			{
				clearWebView();
			}
			else
			{
				releaseBanner();
				finish();
			}

			return true;
		}
		LibraryLog.e(LibraryLog.getMethodName());

		return super.onKeyDown(keyCode, event);

	}

	// dialog box title
	private void showTitleDialog()
	{
		// Reached only when a live event is active (see initAccountInfo). OK sends the new title
		// to the server, and the field changes only once onResponse confirms it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.broadcast_title));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setText(broadcastTitle);

		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog,
										int whichButton)
					{
						String value = input.getText().toString();

						updateBroadcast("Title",
								value);

					}
				});

		alert.setNegativeButton(getString(R.string.cancel), null);
		alert.show();
	}

	private void showPrivacyDialog()
	{
		String[] privacySelections;
		// Both lists have three entries and differ only in slot 1, which is why the OK handler
		// asks isFacebookSelected again to decode index 1.
		if (settings.isFacebookSelected())
		{
			privacySelections = new String[3];
			privacySelections[0] = StreamPrefs.publicText;
			privacySelections[1] = StreamPrefs.myFriendsText;
			privacySelections[2] = StreamPrefs.privateText;
		}
		else
		{
			privacySelections = new String[3];
			privacySelections[0] = StreamPrefs.publicText;
			privacySelections[1] = StreamPrefs.unlistedText;
			privacySelections[2] = StreamPrefs.privateText;
		}
		// Starting from the current index means that pressing OK without a tap resubmits the
		// current status.
		pendingPrivacy = privacyIndex;

		// displays dialog box with various answers
		new AlertDialog.Builder(this)
		// give the box a name
				.setTitle(getString(R.string.broadcast_privacy))
				// ask the question single choice array
				.setSingleChoiceItems(privacySelections, privacyIndex,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
												int which)
							{
								pendingPrivacy = which;
							}
						})
				// allows us to tell the app what we do with whatever the user
				// chose
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
												int which)
							{

								String value;
								// Example: on Facebook, tapping the second entry gives
								// pendingPrivacy 1 and value PRIVACY_MYFRIENDS; any index above 1
								// becomes private.
								if (pendingPrivacy == 0)
								{
									value = StreamPrefs.PRIVACY_PUBLIC;
								}
								else if (pendingPrivacy == 1)
								{
									if (settings.isFacebookSelected())
									{
										value = StreamPrefs.PRIVACY_MYFRIENDS;
									}
									else
									{
										value = StreamPrefs.PRIVACY_UNLISTED;
									}
								}
								else
								{
									value = StreamPrefs.PRIVACY_PRIVATE;

								}

								// With a live event the change goes through updateBroadcast, and
								// the label updates only when onResponse reports the confirmed
								// value. Without one it is stored locally at once.
								if (settings.isGoogleActive())
								{
									updateBroadcast("Privacy", value);

								}
								else
								{
									applyPrivacy(value);
								}
							}

						})
				// if the user hits "Cancel" instead of "Ok"
				.setNegativeButton(getString(R.string.cancel), null).show();

	}

	private void showResolutionDialog()
	{
		final int pendingScreenSize = resolutionIndex;
		// The choice is held here until OK is pressed, so Cancel leaves resolutionIndex untouched.
		pendingResolution = resolutionIndex;
		String[] videoSelections;
		// Full HD is offered only to premium users on a service other than Facebook; otherwise the
		// list has two entries.
		if (MainActivity.isPremium == true && !settings.isFacebookSelected())
		{
			videoSelections = new String[3];
			videoSelections[0] = sdResolutionLabel;
			videoSelections[1] = hdResolutionLabel;
			videoSelections[2] = fullHdResolutionLabel;
		}
		else
		{
			videoSelections = new String[2];
			videoSelections[0] = sdResolutionLabel;
			videoSelections[1] = hdResolutionLabel;
		}

		// displays dialog box with various answers
		new AlertDialog.Builder(this)
		// give the box a name
				.setTitle(getString(R.string.broadcast_resolution))
				// ask the question single choice array
				.setSingleChoiceItems(videoSelections, resolutionIndex,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								pendingResolution = which;
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
												int which)
							{

								// Marks the caller's result as OK with the original intent before
								// the new index is applied and saved.
								setResult(RESULT_OK, launchIntent);

								resolutionIndex = pendingResolution;
								onResolutionSelected(pendingScreenSize);
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void onResolutionSelected(int pendingScreenSize2)
	{
		saveResolution();

	}

	private void saveResolution()
	// apply the selection the user made
	{

		// An index outside 0..2 saves nothing and leaves the label unchanged.
		if (resolutionIndex == 0)
		{
			settings.setResolution(StreamPrefs.resolution480p);
			TextViewResolution.setText(sdResolutionLabel);
		}
		else if (resolutionIndex == 1)
		{
			settings.setResolution(StreamPrefs.resolution720p);
			TextViewResolution.setText(hdResolutionLabel);
		}
		else if (resolutionIndex == 2)
		{
			settings.setResolution(StreamPrefs.resolution1080p);

			TextViewResolution.setText(fullHdResolutionLabel);
		}
	}

	private void showFeedbackDialog()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which)
			{
				// The three dialog buttons share this listener, which tells them apart by the
				// button constant in which.
				switch (which)
				{
					case AlertDialog.BUTTON_NEGATIVE:
						// NegativeButton:Rate Us
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri
								.parse("market://details?id=com.dradalia.camerafi.live"));
						startActivity(marketIntent);
						break;

					case AlertDialog.BUTTON_NEUTRAL:
					case AlertDialog.BUTTON_POSITIVE:
						// NeutralButton:Report a bug
						// PositiveButton:Suggest a feature
						String subject = String.format(
								"[%s][%s v%s]",
								which == AlertDialog.BUTTON_NEUTRAL ? getResources()
										.getString(R.string.report_a_bug)
										: getResources().getString(
										R.string.suggest_a_feature),
								getResources().getString(R.string.app_name),
								CameraFi.getVersionName());

						String systemInfo = "";
						// Only a bug report attaches device and camera details; a feature
						// suggestion sends an empty system-info part.
						if (which == AlertDialog.BUTTON_NEUTRAL)
						{
							systemInfo = FeedbackHelper
									.buildDeviceInfo(
											AppUtils.getConnectedCameraInfo(SettingActivity.this));
						}

						FeedbackHelper.sendFeedbackEmail(
								SettingActivity.this, subject, systemInfo);
				}
			}
		};

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher).setTitle(R.string.feedback)
				.setMessage(R.string.feedback_)
				.setNegativeButton(R.string.rate_us, dialogClickListener)
				.setNeutralButton(R.string.report_a_bug, dialogClickListener)
				.setPositiveButton(R.string.suggest_a_feature,
						dialogClickListener).show();

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private void refreshAccount()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		// When a permission request has just been issued this returns false, and the purchase
		// dialog opens later from onRequestPermissionsResult.
		if (requestAccountPermission())
		{
			new PurchaseManager(SettingActivity.this,
					SettingActivity.this).showPurchaseDialog();
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private void openSystemInformation()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		Intent launchInformationIntent = new Intent(this,
				SystemInformationActivity.class);
		startActivity(launchInformationIntent);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private void initAccountInfo()
	{

		// The default title comes from the account name. With an empty name it is "User's
		// broadcast"; with name "demo" and no stored title it is "demo's broadcast"; a stored
		// title always wins over both.
		if (settings.getAccountName().equals(""))
		{
			broadcastTitle = "User's broadcast";
		}
		else
		{

			if (settings.getTitle().equals(""))
			{
				broadcastTitle = settings.getAccountName()
						+ "'s broadcast";
			}
			else
			{
				broadcastTitle = settings.getTitle();
			}

		}

		TextViewTitle.setText(broadcastTitle);

		// While a live event is active the field cannot be edited in place; a tap opens
		// showTitleDialog so that the change goes to the server.
		if (settings.isGoogleActive())
		{
			TextViewTitle.setFocusableInTouchMode(false);
			TextViewTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showTitleDialog();
				}
			});
		}
	}

	private void updateBroadcast(final String property, final String value)
	{

		// This records which property was sent so onResponse knows where the returned value goes.
		// Sending a second request before the first answers overwrites it.
		pendingAction = property;
		// Passes this activity as the callback, so the reply arrives in onResponse.
		TaskManager.getInstance().startLiveRequest(instance,
				settings.getAccountName(), settings.getAccessToken(), property, value, this);

	}

	@Override
	public void onResponse(String action, ApiResponse result)
	{
		super.onResponse(action, result);

		// A profile reply refreshes the channel name and resets the visible title to the
		// account-based default, replacing any stored title in the view.
		if (action == "GetProfile")
		{
			TextViewChannelName.setText(settings.getAccountName());
			broadcastTitle = settings.getAccountName() + "'s broadcast";
			TextViewTitle.setText(broadcastTitle);
		}
		else if (action == "Update")
		{
			// Update replies are cast to StatusResult, and the confirmed value goes to title or
			// privacy depending on which property updateBroadcast sent last.
			StatusResult status = (StatusResult) result;
			if (this.pendingAction == "Title")
			{
				settings.setTitle(status.getValue());
				applyTitle(status.getValue());
			}
			else if (this.pendingAction == "Privacy")
			{
				settings.setPrivacyStatus(status.getValue());
				applyPrivacy(status.getValue());
			}
		}
	}

	@Override
	public void onComplete()
	{
		// Reveals More Settings once the user is premium but never hides it here; onResume handles
		// hiding.
		if (MainActivity.isPremium == true)
		{
			moreSettingsView.setVisibility(View.VISIBLE);
		}
		refreshBanner();
	}

	private void refreshBanner()
	{
		// Premium users get the banner hidden. Otherwise the layout is shown, a banner view is
		// created only if none exists, and it is attached only when it has no parent, so repeated
		// calls do not add it twice.
		if (MainActivity.isPremium == true)
		{

			hideBannerView();
		}
		else
		{

			if (bannerLayout != null)
			{
				bannerLayout.setVisibility(View.VISIBLE);
				bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				if (bannerAd == null)
				{
					loadBanner();
				}
				if (bannerAd != null)
				{
					if (bannerAd.getParent() == null)
					{
						bannerLayout.addView(bannerAd);
						bannerAd.setBannerLoaded(true);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		DebugLog.logDebugFormat(
				DebugLog.getCallerMethodName(),
				"SettingActivity",
				new Object[]{}
		);

		instance = null;
		// Released here too: only the Back key releases the banner otherwise.
		releaseBanner();

		super.onDestroy();
	}

	public void releaseBanner()
	{

		hideBanner();
	}

	public void showBanner()
	{
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		// Creates a new banner view on every call, replacing bannerAd, then attaches it with
		// autorefresh on. bannerLayout must already be set, which onCreate does before calling
		// this.
		loadBanner();
		bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		if (bannerAd != null)
		{
			if (bannerAd.getParent() == null)
			{
				bannerLayout.addView(bannerAd);
				bannerAd.setAutorefreshEnabled(true);
			}
		}

		DebugLog.logError(DebugLog.getCallerMethodName());
	}

	public void hideBanner()
	{
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		// Detaches the banner, marks it unloaded and stops autorefresh. A forced refresh runs only
		// when StreamPrefs.bannerForceRefresh is set and the user is not ad-free.
		hideBannerView();

		DebugLog.logError(DebugLog.getCallerMethodName());
	}

	private void loadBanner()
	{
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		// Any exception is printed and swallowed, so bannerAd may remain null; every caller checks
		// it before use.
		try
		{
			bannerAd = MainActivity.getAdProvider(SettingActivity.this).createBannerView();
			bannerAd.setOwnerTag("SettingActivity");

			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(),
					"getNameView:%s", new Object[]{bannerAd.getNameView()});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		DebugLog.logError(DebugLog.getCallerMethodName());
	}

	private void hideBannerView()
	{
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		if (bannerLayout != null)
		{
			bannerLayout.setVisibility(View.GONE);
			if (bannerAd != null)
			{
				bannerLayout.removeView(bannerAd);
				bannerAd.setBannerLoaded(false);
				bannerAd.setAutorefreshEnabled(false);
				if (StreamPrefs.bannerForceRefresh
						&& !MainActivity.adFree)
				{
					bannerAd.forceRefresh();
				}
			}
		}

		DebugLog.logError(DebugLog.getCallerMethodName());
	}

	/**
	 * Set when requestAccountPermission runs its check and cleared only by the result for request
	 * code 1. While it is set, later checks skip straight to returning true.
	 */
	private boolean permissionRequested = false;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		// Callback received when a permissions request has been completed.
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		// Any denied entry sends the user to the app details screen, and the return from there
		// comes back through onActivityResult with appDetailsRequestCode. An empty grantResults array
		// leaves granted true, so the purchase starts.
		if (requestCode == 1)
		{
			permissionRequested = false;

			boolean granted = true;
			// The loop stops at the first entry that is not granted, and that alone is enough to
			// leave granted false.
			for (int i = 0; i < grantResults.length; i++)
			{
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(),
						"permissions[i]:%s, grantResults[i]:%d", new Object[]{permissions[i], grantResults[i]});

				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;

					break;
				}
			}

			if (!granted)
			{
				openAppSettings();
				return;
			}
			new PurchaseManager(instance,
					instance).showPurchaseDialog();
		}

		DebugLog.logError(DebugLog.getCallerMethodName());
	}

	private void openAppSettings()
	{
		// Opens the system details page for this package; the return arrives in onActivityResult
		// under StreamPrefs.appDetailsRequestCode.
		Intent i = new Intent();

		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", getPackageName(), null));

		startActivityForResult(i, StreamPrefs.appDetailsRequestCode);
	}

	/**
	 * Returns true when GET_ACCOUNTS is already granted or when the flag is already set, so the
	 * caller may open the purchase dialog now. Returns false after it issues a request, whose
	 * answer comes to onRequestPermissionsResult.
	 */
	private synchronized boolean requestAccountPermission()
	{
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		// This code must match the requestCode that onRequestPermissionsResult tests for.
		final int REQUEST_PERMISSIONS = 1;

		boolean permissionRequested = SettingActivity.this.permissionRequested;
		boolean requestPermission_ = false;

		if (!permissionRequested)
		{
			SettingActivity.this.permissionRequested = true;

			ArrayList<String> arrayListPermission = new ArrayList<>();

			String[] permissionsAccount = {Manifest.permission.GET_ACCOUNTS};

			for (int i = 0; i < permissionsAccount.length; i++)
			{
				if (ContextCompat.checkSelfPermission(SettingActivity.this,
						permissionsAccount[i]) != PackageManager.PERMISSION_GRANTED)
				{
					arrayListPermission.add(permissionsAccount[i]);
				}
			}

			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(),
					"arrayListPermission.size():%d", new Object[]{arrayListPermission.size()});

			if (arrayListPermission.size() > 0)
			{
				requestPermission_ = true;

				String[] permissions_ = new String[arrayListPermission.size()];

				permissions_ = arrayListPermission.toArray(permissions_);

				ActivityCompat.requestPermissions(SettingActivity.this, permissions_, REQUEST_PERMISSIONS);
			}

			// When nothing needed asking, the flag stays true, so later calls also return true
			// without checking again.
			return !requestPermission_;
		}

		DebugLog.logError(DebugLog.getCallerMethodName());

		return true;
	}

}
