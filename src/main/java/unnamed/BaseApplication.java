package unnamed;

import android.app.Application;

/**
 * The app's Application base; Analytics (the Application named in the manifest) extends it.
 */
public class BaseApplication extends Application {
}
