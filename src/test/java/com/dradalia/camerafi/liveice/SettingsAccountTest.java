/*
 * Robolectric tests of two sign-in paths: the account picker reached from the main screen's server
 * tile, and the account list dialog used on its own. openPicker fills the servers, auth and picker
 * fields, and the picker tests read those fields after calling it. Each picker test then hands a
 * result back to auth's pending picker request and checks what StreamPrefs stored and which
 * screens finished. The replacement server from the base class answers the network calls, so the
 * test can confirm a broadcast was created by reading the server's stored broadcasts.
 */
package com.dradalia.camerafi.liveice;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.AccountListDialog;
import unnamed.AuthHelper;
import unnamed.Callback;
import unnamed.GoogleAuthActivity;
import unnamed.StreamPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: Google sign-in by the account picker, and the account list dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest extends SettingsTestBase {

    /**
     * Set by openPicker and null until it has run; both picker tests read all three fields.
     */
    private ServerSelectActivity servers;
    private Activity auth;
    private ShadowActivity.IntentForResult picker;

    /** A new user: drawer → server tile → YouTube opens the sign-in, which opens the account picker. */
    private void openPicker() throws Exception {
        startApp();
        main.findViewById(R.id.curServerBg).performClick();
        // Advances the main looper's clock by 500 ms, so work that the tile click posts with a
        // delay runs before the started activity is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        servers = (ServerSelectActivity) openNext(main, ServerSelectActivity.class);
        // Row 0 of the server list is the one that leads to GoogleAuthActivity; openNext fails if
        // some other screen starts.
        shadowOf(servers.serverList).performItemClick(0);
        auth = openNext(servers, GoogleAuthActivity.class);
        // The picker is the next activity that auth started for a result; request code 1000 is
        // also the code the purchase test expects from Settings.
        picker = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
    }

    @Test
    public void pickedAccountSignsInAndClosesTheServerChoice() throws Exception {
        openPicker();
        // Hands auth's onActivityResult an OK result carrying an account name, as if the user had
        // picked that account in the system picker.
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "viewer@gmail.com"));
        // Sign-in finishes on background work, so the test polls until auth closes itself instead
        // of asserting at once.
        waitFor("the profile", new Callable<Boolean>() {
            public Boolean call() {
                return auth.isFinishing();
            }
        });
        // A successful pick also closes the server choice behind it, and the prefs then hold the
        // channel, its photo, the Google server and a token.
        assertTrue(servers.isFinishing());
        assertEquals("Stand-in Channel", prefs().getAccountName());
        assertTrue(prefs().getPhotoUri().endsWith("/photo.jpg"));
        assertEquals(StreamPrefs.googleServer, prefs().getSelectedServer());
        // the account's token from Google's sign-in is kept for the tasks that follow
        assertTrue(prefs().getAccessToken().startsWith("ya29."));

        // Back on the main screen the drawer names the channel and shows its photo, as Settings does
        final ImageView photo = (ImageView) main.findViewById(R.id.account_photo);
        // The drawable is kept by identity, so any new drawable set after resume ends the wait
        // below, whatever image it holds.
        final Object placeholder = photo.getDrawable();
        // Pausing and then resuming runs the main screen's resume path, which is where the test
        // expects the drawer to reload the account.
        mainController.pause().resume();
        waitFor("the channel's photo", new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != placeholder;
            }
        });
        assertEquals("Stand-in Channel", text(main, R.id.account_name));
        SettingActivity settings = openSettings();
        assertEquals("Stand-in Channel", text(settings, R.id.TextViewAccount));
        back(settings);
        // Settings was closed by back, and its result is now handed to the main screen before the
        // shot button is used.
        returnToMain(settings);

        // and the shot button creates a broadcast on the channel with the picked account's token
        main.findViewById(R.id.imageViewShot).performClick();
        idle();
        // The shot button opens the create dialog, and getLatestDialog returns that most recently
        // shown dialog.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.create_dialog_title)).setText("First live");
        create.findViewById(R.id.youtubeCreateBtn).performClick();
        // The broadcast is created over the network, so the test waits until exactly one exists on
        // the server.
        waitFor("the broadcast", new Callable<Boolean>() {
            public Boolean call() {
                return server.broadcastIds().size() == 1;
            }
        });
        assertEquals("First live", server.broadcast(server.broadcastIds().get(0)).get("title"));
    }

    @Test
    public void cancelledPickerSignsNoOneIn() throws Exception {
        openPicker();
        // A cancelled picker returns no data intent at all, so null is passed.
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Empty strings are what these StreamPrefs getters return when nothing was saved, so all
        // three show that no sign-in happened.
        assertEquals("", prefs().getAccountName());
        assertEquals("", prefs().getSelectedServer());
        assertEquals("", prefs().getAccessToken());
        // The server choice stays open after a cancel.
        assertFalse(servers.isFinishing());
    }

    @Test
    public void accountListReportsTheRowTappedTwiceOrTheCancel() throws Exception {
        startApp();
        final List<String> heard = new ArrayList<String>();
        // In this callback, onComplete is reached only from the cancel button, and onProgress only
        // from a row, with the row's index as now.
        AccountListDialog dialog = new AccountListDialog(main, android.R.style.Theme_Dialog, new Callback() {
            public void onComplete() {
                heard.add("cancel");
            }

            public void onProgress(int now, int total) {
                heard.add("account " + now);
            }
        });
        dialog.show();
        dialog.addAccount(new AuthHelper("token-a", "refresh-a"));
        dialog.addAccount(new AuthHelper("token-b", "refresh-b"));
        android.widget.ListView rows = (android.widget.ListView) dialog.findViewById(R.id.account_list);
        // populateItems makes the ListView build its child views without a layout pass, so
        // getChildAt below returns real rows.
        shadowOf(rows).populateItems();
        // Rows are labelled with their index plus one: index 1 shows "Account 2".
        assertEquals("Account 2", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.account_name)).getText().toString());
        // The same row is clicked twice, yet the expected list below holds only one "account 1"
        // entry, so two taps on a row yield a single report.
        rows.getChildAt(1).performClick();
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.account_list_dialog_cancel_btn).performClick();
        // The order proves the row report came before the cancel, and that each callback was
        // reached exactly once.
        assertEquals("[account 1, cancel]", heard.toString());
    }
}
