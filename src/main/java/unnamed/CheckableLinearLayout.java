/*
 * A LinearLayout with a checked flag of its own. Every change to the flag is copied to those
 * direct children that implement Checkable, and the flag is added to the layout's drawable state
 * so state-list backgrounds can show it. setChecked and toggle change the flag, and
 * onCreateDrawableState reads it when refreshDrawableState rebuilds the state.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public final class CheckableLinearLayout extends LinearLayout implements Checkable {
    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked;

    @Override public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        // Setting the value it already has does nothing, so children are not touched and the
        // drawable is not refreshed again.
        if (this.checked != checked) {
            this.checked = checked;
            int childCount = getChildCount();
            for (int i=0;i<childCount;i++) {
                View child = getChildAt(i);
                if(child instanceof Checkable){
                    ((Checkable)child).setChecked(checked);
                }
            }
            // Makes the framework call onCreateDrawableState again, so the background picks up the
            // new checked state.
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        setChecked(!checked);
    }

    @Override public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to add the checked
        // attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
