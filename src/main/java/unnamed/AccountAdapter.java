/*
 * Builds the account list rows: each row, new or reused, gets its number label and a fresh tap
 * handler that sends the row's position and layout to the listener set through
 * setAccountSelectListener. The listener is read when the tap happens, so it can be set or
 * replaced at any time.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.R;

/**
 * Rows of AccountListDialog, one per account; a tap on a row is passed to the listener with the
 * row's layout so the dialog can highlight it.
 */
public class AccountAdapter extends ItemAdapter {

    public interface AccountSelectListener {
        void onAccountSelected(int index, RelativeLayout root);
    }

    private AccountSelectListener accountSelectListener;

    public AccountAdapter(Context context) {
        super(context);
    }

    public void setAccountSelectListener(AccountSelectListener listener) {
        this.accountSelectListener = listener;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and the cast expects listitem_account's root
        // to be a RelativeLayout. The label counts from one, so position 0 shows as account 1
        // through account_n.
        final RelativeLayout root = (RelativeLayout) (convertView != null ? convertView
                : inflater.inflate(R.layout.listitem_account, parent, false));
        ((TextView) root.findViewById(R.id.account_name)).setText(
                context.getString(R.string.account_n, position + 1));
        // Set again on every bind, so a recycled row reports its current position, not the one it
        // was first built for.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountSelectListener != null) {
                    accountSelectListener.onAccountSelected(position, root);
                }
            }
        });
        return root;
    }
}
