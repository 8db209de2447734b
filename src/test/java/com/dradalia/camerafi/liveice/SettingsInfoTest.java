/*
 * Tests of the system information screen and the feedback and about entries in Settings. The mail
 * and store screens are never opened; each test reads the intent the screen started and checks its
 * action, subject, body or data. The feedback dialog's three buttons are told apart: neutral sends
 * a bug report with the device text, OK sends a suggestion with an empty body, and negative opens
 * the store.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 system information and feedback mail, J14 about and rate-us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest extends SettingsTestBase {

    @Test
    public void systemInformationAndBugReportsAreMailedWithTheDeviceText() throws Exception {
        startApp();
        SettingActivity settings = openSettings();
        click(settings, R.id.textView_system_information);
        Activity info = openNext(settings, SystemInformationActivity.class);
        assertTrue(text(info, R.id.textViewSystemInformation_).startsWith("Model : "));

        // radio1 picks the mail category that ends the subject with "[Suggest a feature]".
        click(info, R.id.radio1);
        ((EditText) info.findViewById(R.id.editText1)).setText("More filters please");
        click(info, R.id.buttonSendEmail);
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[SystemInformation][CameraFi Live v"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("][Suggest a feature]"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Model : "));
        // The body is the device text, then a newline, then what the user typed.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nMore filters please"));

        // Settings' feedback: a bug report carries the device text, a suggestion does not.
        click(settings, R.id.textViewFeedback);
        // The neutral button of the feedback dialog is the bug report.
        press(NEUTRAL);
        mail = shadowOf(settings).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Report a bug][CameraFi Live v"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version : "));
        click(settings, R.id.textViewFeedback);
        press(OK);
        // The OK button is the suggestion, and its mail body is empty.
        assertEquals("", shadowOf(settings).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionsAndRateUsOpensTheStore() throws Exception {
        startApp();
        SettingActivity settings = openSettings();
        click(settings, R.id.textViewAbout);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(about).getMessage().toString();
        assertTrue(message.startsWith("apk version : "));
        // The about message names the library version exactly as the camera library reports it.
        assertTrue(message.contains("lib version : " + MainActivity.cameraFi.getLibraryVersion()));

        click(settings, R.id.textViewFeedback);
        press(NEGATIVE);
        Intent store = shadowOf(settings).getNextStartedActivity();
        // The store intent's data names the app's package.
        assertEquals("market://details?id=com.dradalia.camerafi.live", store.getDataString());
    }
}
