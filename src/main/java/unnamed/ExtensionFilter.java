/*
 * Accepts names ending with the extension. Only the name is lowercased, so ".png" accepts "A.PNG"
 * but ".PNG" accepts nothing.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    String extension;

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.toLowerCase().endsWith(extension)) {
            return true;
        } else {
            return false;
        }
    }

}
