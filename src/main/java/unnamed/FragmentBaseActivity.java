package unnamed;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support-library fragments.
 */
public class FragmentBaseActivity extends FragmentActivity {
}
