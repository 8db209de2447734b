/*
 * Shows a dialog listing accounts and reports the chosen one to a Callback. The adapter is created
 * in the constructor, so addAccount can fill the list before the dialog is shown. onCreate then
 * attaches the adapter, registers this dialog as its select listener and wires the buttons. Taps
 * arrive in onAccountSelected, which moves the highlight and stores the row index. OK reports that
 * index through onProgress and closes, while Cancel and Back report through onComplete.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.live.youtube_lib.R;

import java.util.ArrayList;

public class AccountListDialog extends Dialog implements AccountAdapter.AccountSelectListener {

    private ArrayList<AuthHelper> accounts;

    private ListView accountListView;
    private AccountAdapter accountAdapter;
    private TextView okButton;
    private TextView cancelButton;

    private Context context;
    private Callback listener;
    /**
     * Stays 0 until a row is tapped, so pressing OK without a tap reports index 0.
     */
    private int selectedIndex = 0;
    /**
     * Row view currently highlighted; it is compared by reference to detect a second tap on the
     * same row.
     */
    private RelativeLayout selectedLayout;

    public AccountListDialog(Context context, int themeResId, Callback callback) {
        super(context, themeResId);

        this.context = context;
        this.listener = callback;

        this.accountAdapter = new AccountAdapter(this.context);
        this.accounts = new ArrayList<AuthHelper>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list_dialog);

        accountListView = (ListView)findViewById(R.id.account_list);
        // Zero is a fully transparent color, so the dialog's own background shows through.
        accountListView.setBackgroundColor(0);

        accountListView.setAdapter(accountAdapter);
        accountAdapter.setAccountSelectListener(this);

        okButton = (TextView)findViewById(R.id.account_list_dialog_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelected(selectedIndex);
                dismiss();
            }
        });

        cancelButton = (TextView)findViewById(R.id.account_list_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancelled();
                dismiss();
            }
        });
    }

    /**
     * Adds the helper to one list and an item carrying its two tokens to the adapter's list, then
     * refreshes the list view.
     */
    public void addAccount(AuthHelper authHelper) {
        AccountItem item = new AccountItem();
        item.setAccessToken(authHelper.getAccessToken());
        item.setRefreshToken(authHelper.getRefreshToken());
        accounts.add(authHelper);

        accountAdapter.getItems().add(item);
        accountAdapter.notifyDataSetChanged();
    }

    private void notifySelected(int index) {
        if(listener != null) {
            // The second argument is always 0 here; only the index carries the selection.
            listener.onProgress(index, 0);
        }
    }

    private void notifyCancelled() {
        if(listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onBackPressed() {
        notifyCancelled();
        super.onBackPressed();
    }

    @Override
    public void onAccountSelected(int index, RelativeLayout root) {
        // A second tap on the already highlighted row confirms the selection
        if(selectedLayout == root) {
            notifySelected(index);
        }

        if(selectedLayout != null) {
            // When the same row is tapped again, it is first reset to the normal color here and
            // then highlighted again below, so it stays highlighted.
            selectedLayout.setBackgroundColor(Color.parseColor("#f31b1b1b"));
        }

        if(root != null) {
            root.setBackgroundColor(Color.parseColor("#cccba2a9"));
        }

        selectedIndex = index;
        selectedLayout = root;
    }
}
