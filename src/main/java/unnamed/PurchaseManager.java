/*
 * Runs the purchase and coupon flow in dialogs on a caller-supplied Context, which must be an
 * Activity when the account picker is used. showPurchaseDialog shows a one-option list; confirming
 * it opens the Google account picker on Android 8 and later, or goes straight to the coupon dialog
 * on older versions. showLicenseDialog takes an account e-mail and opens the same coupon dialog,
 * limited to that e-mail on Android 8 and later. The coupon dialog shows the stored license when
 * its e-mail belongs to the device, and passes a well-formed coupon and e-mail to LicenseRequest
 * together with the listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.LibraryLog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {
    /**
     * Request code for the picker result, which is delivered to the hosting activity's
     * onActivityResult.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;

    Context context;
    PurchaseCallback listener;

    public PurchaseManager(Context context, PurchaseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showPurchaseDialog() {
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.upgrade_application, null);
        final ListView listView = (ListView) layout.findViewById(R.id.listViewUpgradeApplication);
        TextView textViewMessage = (TextView) layout.findViewById(R.id.textViewMessage);
        String message = context.getString(R.string.alert_purchase_app);
        // Whichever of the two store names the localized text contains is wrapped in red for
        // Html.fromHtml; the click handler below opens the matching store page.
        if (message.contains("shop-asia.example")) {
            message = message.replace("shop-asia.example", "<font color=red>shop-asia.example</font>");
        } else {
            message = message.replace("shop-global.example", "<font color=red>shop-global.example</font>");
        }
        textViewMessage.setText(Html.fromHtml(message));
        textViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String store = "http://shop-global.example";
                if(context.getString(R.string.alert_purchase_app).contains("shop-asia.example")) {
                    store = "http://shop-asia.example";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(store));
                context.startActivity(intent);
            }
        });

        new AlertDialog.Builder(context)
                .setIcon(com.dradalia.camerafi_lib.R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(layout)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LibraryLog.s(LibraryLog.getMethodName());
                        // getCheckedItemPosition gives -1 when nothing is checked; only position
                        // 0, the single list entry, does anything.
                        int position = listView.getCheckedItemPosition();
                        LibraryLog.l(LibraryLog.getMethodName(), "position : %d", position);
                        switch (position) {
                            case 0:
                                SerialKeyInfo info = new SerialKeyInfo();
                                SerialKeyUtils.loadSerialKeyInfo(context, info);
                                String serialKey = info.serialKey;
                                String email = info.email;
                                String expiry_date = info.expiryDate;
                                if (!serialKey.equals("")) {
                                    // A non-empty stored key must have at least 15 characters.
                                    // Indexes 4 to 14 are kept, eleven characters; for example, a
                                    // 19-character key loses its first four and its last four.
                                    serialKey = serialKey.substring(4, 15);
                                }

                                // The all-zero expiry value stands for no expiry and is shown as
                                // the indefinite text.
                                if (expiry_date.equals("0000-00-00")) {
                                    expiry_date = context.getString(R.string.indefinitely);
                                }
                                // On API 26 and later the user picks an account first, and the
                                // picker's result goes to the hosting activity.
                                if(Build.VERSION.SDK_INT >= 26) {
                                    launchAccountPicker();
                                } else {
                                    showSerialKeyDialog(serialKey, email, expiry_date, null);
                                }
                                break;
                        }
                        LibraryLog.e(LibraryLog.getMethodName());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();

        // The list is filled after the dialog is shown; the item checked here is the one the Yes
        // button reads.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.purchase_1));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                LibraryLog.l(LibraryLog.getMethodName(), "position : %d", position);
                listView.setItemChecked(position, true);
            }
        });
        // Pre-checks the single option, so Yes works without a tap.
        listView.setItemChecked(0, true);
    }

    private void showSerialKeyDialog(String serialkey, String email, String date, String email_alt) {
        LibraryLog.s(LibraryLog.getMethodName());

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.serial_key, null);

        // The dialog is shown first and the buttons in its layout are wired afterwards; Cancel
        // only dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(com.dradalia.camerafi_lib.R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(layout).show();

        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);
        Button buttonAuthenticate = (Button) layout.findViewById(R.id.buttonAuthenticate);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibraryLog.s(LibraryLog.getMethodName());
                dialog.dismiss();
                LibraryLog.e(LibraryLog.getMethodName());
            }
        });

        final LinearLayout lineraLayoutLicenseInfomation = (LinearLayout) layout.findViewById(R.id.linearLayoutLicenseInfomation);
        final EditText editTextLicenseInfomation = (EditText) layout.findViewById(R.id.editTextLicenseInfomation);
        final EditText editTextSerialkey = (EditText) layout.findViewById(R.id.editTextSerialkey);
        final Spinner spinnerEmail = (Spinner) layout.findViewById(R.id.spinnerEmail);

        String emails[] = AccountEmails.getAccountEmailArray(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, emails);
        // A supplied e-mail replaces the device account list, so the spinner offers only that one
        // entry.
        if (email_alt != null) {
            emails = new String[] { email_alt };
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, emails);
        }
        spinnerEmail.setAdapter(adapter);

        // The stored license details are shown only when the stored e-mail is one of the device's
        // accounts; otherwise that block is hidden.
        if (AccountEmails.isAccountEmail(context, email)) {
            editTextLicenseInfomation.setText(String.format("%s : %s\n%s : %s\n%s : %s", context.getString(R.string.coupon_code), serialkey, context.getString(R.string.email), email
                    , context.getString(R.string.expiry_date), date));
        } else {
            lineraLayoutLicenseInfomation.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

        buttonAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibraryLog.s(LibraryLog.getMethodName());
                // The typed text is joined with two fixed parts and then formatted; the result
                // must be exactly 19 characters long.
                String serialkey = SerialKeyUtils.joinSerialKey("004", "006", editTextSerialkey.getText().toString());
                serialkey = SerialKeyUtils.formatSerialKey(serialkey);
                String email = spinnerEmail.getSelectedItem() == null ? "" : spinnerEmail.getSelectedItem().toString();
                LibraryLog.l(LibraryLog.getMethodName(), "serialkey length : %d", serialkey.length());
                LibraryLog.l(LibraryLog.getMethodName(), "email : " + email);
                // A wrong length or a missing e-mail selection shows a prompt and leaves the
                // coupon dialog open.
                if(serialkey.length() != 19 || spinnerEmail.getSelectedItem() == null) {
                    new AlertDialog.Builder(context).setMessage(R.string.enter_coupon_email).setPositiveButton(android.R.string.ok, null).show();
                    LibraryLog.l(LibraryLog.getMethodName(), "Please enter your coupon and e-mail");
                } else {
                    // The coupon dialog and the listener are passed to LicenseRequest, which
                    // carries out the check from here.
                    new LicenseRequest(context).checkSerialKey(serialkey, email, dialog, true, listener);
                }
                LibraryLog.e(LibraryLog.getMethodName());
            }
        });
        LibraryLog.e(LibraryLog.getMethodName());
    }

    private void showAlreadyPurchasedDialog() {
        new AlertDialog.Builder(context)
                .setIcon(com.dradalia.camerafi_lib.R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setMessage(R.string.already_purchases)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void launchAccountPicker() {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        // The cast requires context to be an Activity.
        try {
            ((Activity) context).startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {
            // On devices with no activity that handles the picker intent, the user only sees a
            // toast.
            Toast.makeText(context, "Your phone seems to be missing Google Play Services.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stored license the same way as the purchase dialog's first option.
     */
    public void showLicenseDialog(String accountEmail) {
        SerialKeyInfo info = new SerialKeyInfo();
        SerialKeyUtils.loadSerialKeyInfo(context, info);
        String serialKey = info.serialKey;
        String email = info.email;
        String expiry_date = info.expiryDate;
        if (!serialKey.equals("")) {
            serialKey = serialKey.substring(4, 15);
        }

        if (expiry_date.equals("0000-00-00")) {
            expiry_date = context.getString(R.string.indefinitely);
        }
        
        // On Android 8+ the picked account is the only e-mail offered
        if(Build.VERSION.SDK_INT >= 26) {
            showSerialKeyDialog(serialKey, email, expiry_date, accountEmail);
        } else {
            showSerialKeyDialog(serialKey, email, expiry_date, null);
        }
    }

    /**
     * Supplied by the caller and passed to LicenseRequest with each coupon check.
     */
    public interface PurchaseCallback {
        void onComplete();
    }
}
