/*
 * Shows device and connected-camera details and sends them by email with a report kind and a typed
 * message. onCreate builds the details text once and tracks which radio button was tapped, and the
 * send button puts the subject together as "[SystemInformation][<app name> v<version>][<kind>]"
 * with a body of the details, a newline and the typed text. A key held long enough shows a toast
 * with StreamPrefs.debugEnabled, and holding a volume key also sets that flag.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;

import unnamed.FeedbackHelper;
import unnamed.StreamPrefs;
import unnamed.AppUtils;

public class SystemInformationActivity extends Activity
{

	String subject;

	String selectedReport;
	String systemInfo;
	RadioButton radio0, radio1, radio2;
	EditText editText1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_system_information);
		TextView textViewSystemInformation = (TextView) findViewById(R.id.textViewSystemInformation_);

		systemInfo = FeedbackHelper
				.buildDeviceInfo(AppUtils.getConnectedCameraInfo(SystemInformationActivity.this));

		textViewSystemInformation.setText(systemInfo);

		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio0.setOnClickListener(radio_listener);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setOnClickListener(radio_listener);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setOnClickListener(radio_listener);

		editText1 = (EditText) findViewById(R.id.editText1);

		// Starts as the first radio button's label, so a send without any tap still has a kind.
		selectedReport = radio0.getText().toString();

		Button button = (Button) findViewById(R.id.buttonSendEmail);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				subject = String.format("[SystemInformation][%s v%s][%s]",
						getResources().getString(R.string.app_name), 
						CameraFi.getVersionName(), selectedReport);
				
				String message = String.format("\n%s",
						editText1.getText().toString());
				FeedbackHelper.sendFeedbackEmail(
						SystemInformationActivity.this, subject, systemInfo + message);
			}
		});
	}

	/**
	 * Built by the field initializer, which runs before onCreate, so it is already non-null when
	 * onCreate registers it on the radio buttons.
	 */
	View.OnClickListener radio_listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			RadioButton r = (RadioButton) v;
			selectedReport = r.getText().toString();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Holding a key long enough shows the toast; a volume key also turns the flag on
		if (event.getRepeatCount() == 20)
		{

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				// The flag is static and this activity never clears it, so once set it stays on
				// for the rest of the process.
				StreamPrefs.debugEnabled = true;
			}

			Toast.makeText(
					this,
					String.format(
							"isUseAdvertisingToastCode:%s",
							StreamPrefs.debugEnabled),
					Toast.LENGTH_LONG).show();
		}

		return super.onKeyDown(keyCode, event);

	}

}
