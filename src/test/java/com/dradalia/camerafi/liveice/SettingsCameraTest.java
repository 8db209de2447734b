/*
 * Tests of the camera and audio menu reached from Settings, the more camera settings screen under
 * it, and the premium video settings. Choices made on these screens are checked on MainActivity's
 * static cameraFi object and on static fields such as inputVolume and isPremium, which outlive any
 * one activity. Because these activities are built separately, the menu's result is copied into
 * Settings by hand. The premium flag is set only inside a try block and always reset in finally.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.BroadcastStartTask;
import unnamed.StreamPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J12: the camera and audio menu, the more camera settings and the premium video settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCameraTest extends SettingsTestBase {

    @Test
    public void cameraMenuChoicesReachTheCameraLibrary() throws Exception {
        startApp();
        SettingActivity settings = openSettings();
        click(settings, R.id.audioSettingBtn);
        // The menu is started for a result; its intent is kept so the menu's result can be
        // delivered back to Settings later.
        ShadowActivity.IntentForResult menuStart = shadowOf(settings).getNextStartedActivityForResult();
        MenuActivity menu = (MenuActivity) open(menuStart.intent);

        ((Spinner) menu.findViewById(R.id.spinnerViewMode)).setSelection(1);
        Spinner sizes = (Spinner) menu.findViewById(R.id.spinnerSelectVideoSize);
        // The size spinner has one entry for each size the camera library reports.
        assertEquals(MainActivity.cameraFi.getVideoSize().length, sizes.getCount());
        sizes.setSelection(1);
        idle();
        assertEquals(1, MainActivity.cameraFi.getViewMode());

        click(menu, R.id.textviewSelectAudioRecording);
        // Row 2 of the audio source dialog is the built-in microphone.
        choose(2, OK);
        assertTrue(MainActivity.cameraFi.getUseBuiltInMicrophone());

        click(menu, R.id.textViewInputVolumeControl);
        ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
                .findViewById(R.id.seekBarAudioInputControl)).setProgress(50);
        press(OK);
        assertEquals(50, MainActivity.inputVolume);

        back(menu);
        AppHost.idle();
        assertTrue(menu.isFinishing());
        // Settings and the menu were built as separate activities, so the menu's result code and
        // intent are passed to Settings' onActivityResult by hand.
        shadowOf(settings).receiveResult(menuStart.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        idle();
        // Back applied them: the camera was opened again with the chosen size.
        assertEquals(1, MainActivity.cameraFi.getCurDeviceLocation());
        // Settings' audio row now names the chosen source.
        assertEquals(settings.getString(R.string.built_in_mic), text(settings, R.id.audioSettingBtn));

        // Back again with the other size: no recording was made, and the app lives to apply it.
        click(settings, R.id.audioSettingBtn);
        // A second menu is opened the same way, from the next intent Settings started for a
        // result.
        menu = (MenuActivity) open(shadowOf(settings).getNextStartedActivityForResult().intent);
        // OK on the audio source dialog without a tap keeps the checked source.
        click(menu, R.id.textviewSelectAudioRecording);
        // OK with no row tapped keeps the source that was already checked, so the row still names
        // the built-in microphone.
        press(OK);
        assertEquals(menu.getString(R.string.built_in_mic), text(menu, R.id.textviewSelectAudioRecording));
        ((Spinner) menu.findViewById(R.id.spinnerSelectVideoSize)).setSelection(0);
        idle();
        back(menu);
        AppHost.idle();
        // This time no result is handed to Settings, so the change to location 0 comes from the
        // menu's own back handling.
        assertEquals(0, MainActivity.cameraFi.getCurDeviceLocation());
    }

    @Test
    public void moreCameraSettingsAreKeptByTheCameraLibrary() throws Exception {
        startApp();
        SettingActivity settings = openSettings();
        click(settings, R.id.audioSettingBtn);
        MenuActivity menu = (MenuActivity) open(shadowOf(settings).getNextStartedActivityForResult().intent);
        click(menu, R.id.textView_more_camera_settings);
        // openNext skips any other started intents until it finds this class.
        Activity more = openNext(menu, MoreCameraSettingsActivity.class);

        click(more, R.id.linear_layout_volume_keys);
        ListView keys = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.listViewVolumeKeys);
        // Item 2 of the volume key list becomes the library's volume key function 2.
        shadowOf(keys).performItemClick(2);
        idle();
        assertEquals(2, MainActivity.cameraFi.getVolumeKeyFunction());
        // On the main screen a volume key now does what the shot button does: not signed in, the
        // service choice opens.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        openNext(main, ServerSelectActivity.class);

        click(more, R.id.linear_layout_save_image_prefix);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editViewSavePrefix)).setText("trip_");
        press(OK);
        click(more, R.id.linear_layout_save_video_prefix);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.editViewSavePrefix)).setText("clip_");
        press(OK);
        // getPrefix(1) reads the video prefix; the image prefix is checked below through the saved
        // file's name.
        assertEquals("clip_", MainActivity.cameraFi.getPrefix(1));
        // A picture taken now is named with the prefix, in the phone's DCIM folder.
        MainActivity.cameraFi.takePicture(8, 8, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 0, "", false);
        String[] pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                main.getString(R.string.app_name)).list();
        assertEquals(1, pictures.length);
        // The file name is the failure message, so a wrong prefix or extension shows up in the
        // report.
        assertTrue(pictures[0], pictures[0].startsWith("trip_") && pictures[0].endsWith(".jpg"));

        // Without a memory card the phone's storage is the only place offered.
        Spinner location = (Spinner) more.findViewById(R.id.spinnerSelectSaveLocation);
        assertEquals(1, location.getCount());
        // Location 0 is the phone's storage, the one place the spinner offers.
        assertEquals(0, MainActivity.cameraFi.getSaveLocation());
    }

    @Test
    public void videoSettingsArePremiumOnlyAndReadWhenTheBroadcastStarts() throws Exception {
        startApp();
        SettingActivity settings = openSettings();
        // Without premium the row that opens the video settings is hidden.
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.TextViewMoreSettings).getVisibility());
        settings.finish();

        try {
            // Only this test's own call sets the paid state.
            MainActivity.isPremium = true;
            settings = openSettings();
            click(settings, R.id.TextViewMoreSettings);
            VideoSettingActivity video = (VideoSettingActivity) openNext(settings, VideoSettingActivity.class);

            click(video, R.id.textViewBitrateControl);
            ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.seekBarBitrateControl)).setProgress(2000);
            press(OK);
            click(video, R.id.textViewFpsControl);
            ((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.seekBarFpsControl)).setProgress(24);
            press(OK);
            // A bitrate progress of 2000 is shown with a K unit, as "2000K".
            assertTrue(text(video, R.id.textViewBitrateControl).startsWith("2000K"));
            assertEquals("24", text(video, R.id.textViewFpsControl));
        } finally {
            // isPremium is static, so it is reset even if an assertion fails, leaving later tests
            // unpaid.
            MainActivity.isPremium = false;
        }

        // run() is called directly on the test thread, so the library's fields are set when it
        // returns.
        new BroadcastStartTask(main, true, false).run();
        // The stored bitrate is the shown value times 1000: 2000K gives 2000000.
        assertEquals(2000000, field("vlive_bitrate"));
        assertEquals(24, field("vlive_fps"));
    }

    /**
     * Reads a private field of the camera library object by reflection. getDeclaredField finds
     * only fields declared on that exact class; a missing name throws NoSuchFieldException and
     * fails the test.
     */
    private static Object field(String name) throws Exception {
        Field f = MainActivity.cameraFi.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(MainActivity.cameraFi);
    }
}
