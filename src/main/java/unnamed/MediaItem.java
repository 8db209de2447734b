/*
 * Mutable record for one gallery entry. thumbnail starts null and thumbnailRequested starts false,
 * and every field is public for other code to set.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One gallery entry offered in a media list: MediaStore id, display name, file path, info text
 * and the thumbnail once it is loaded.
 */
public class MediaItem {
    public long id;
    public String name;
    public String path;
    public String info;
    public Bitmap thumbnail;
    public boolean thumbnailRequested = false;

    /**
     * The int id is widened into the long field.
     */
    public MediaItem(int id, String name, String path, String info) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.info = info;
    }
}
