/*
 * Tests the Settings purchase path up to a coupon the licence server refuses. The GET_ACCOUNTS
 * request is answered by hand: first denied, which opens the app details screen, then granted
 * there. Returning from that screen opens the purchase dialog, whose OK starts the account picker,
 * and the picked account leads to the coupon dialog. The replacement server counts licence
 * requests, so the test can show that a badly sized coupon never leaves the device. After the
 * refusal, all three paid flags stay false.
 */
package com.dradalia.camerafi.liveice;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J31 screen side: purchase row → GET_ACCOUNTS → purchase and coupon dialogs → refused coupon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPurchaseTest extends SettingsTestBase {

    @Test
    public void aCouponTheServerRefusesLeavesTheAppUnpaid() throws Exception {
        startApp();
        final SettingActivity settings = openSettings();

        // The permission is asked for; refused, the app's details screen opens.
        click(settings, R.id.textViewPurchase);
        // Element 0 of the last requested permission list is checked, so GET_ACCOUNTS must come
        // first in that request.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The permission answer is delivered by hand with request code 1, as denied.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult details = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());

        // Granted there, the purchase dialog follows; its one choice opens the account picker.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(settings).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        idle();
        press(OK);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The account picker uses request code 1000, the same code the sign-in picker uses.
        assertEquals(1000, picker.requestCode);
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "viewer@gmail.com"));
        idle();

        // The coupon dialog offers the picked account; a coupon of the wrong length is not sent.
        AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
        EditText key = (EditText) coupon.findViewById(R.id.editTextSerialkey);
        // A 5-character key is refused on the device with a message, and the request count below
        // stays 0.
        key.setText("12345");
        coupon.findViewById(R.id.buttonAuthenticate).performClick();
        idle();
        assertEquals(settings.getString(R.string.enter_coupon_email), message());
        assertEquals(0, server.licenceRequests().size());

        // A 9-character key is sent, and the server's refusal arrives asynchronously as a new
        // message in the latest dialog.
        key.setText("ABCDEFGHJ");
        coupon.findViewById(R.id.buttonAuthenticate).performClick();
        waitFor("the licence server's answer", new Callable<Boolean>() {
            public Boolean call() {
                return settings.getString(R.string.try_again_enter_coupon_email).equals(message());
            }
        });
        assertEquals(1, server.licenceRequests().size());
        // A refused coupon leaves licensed, isPremium and adFree all false.
        assertFalse(MainActivity.licensed);
        assertFalse(MainActivity.isPremium);
        assertFalse(MainActivity.adFree);
    }

    /**
     * Returns the message of the most recently shown AlertDialog, or null when that dialog has
     * none.
     */
    private static String message() {
        CharSequence m = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        return m == null ? null : m.toString();
    }
}
