/*
 * A ProgressDialog with an extra int index that callers set and read back; the index starts at 0
 * and the dialog itself never reads it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class TaggedProgressDialog extends ProgressDialog {
    private int index;

    public TaggedProgressDialog(Context context) {
        super(context);
    }

    public TaggedProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
