/*
 * Feeds a list view of media items, showing each item's name and info with a thumbnail and
 * reporting taps to a WatermarkSelectListener. Thumbnails load lazily. The first bind of an item
 * starts a background thread that looks up its MediaStore id by name and fetches a micro
 * thumbnail. The thread caches the bitmap on the item and posts it to a Handler that redraws the
 * list. Later binds read the cached bitmap, so each item is fetched at most once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;

import java.util.ArrayList;

public class MediaThumbnailAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so changes to it show after notifyDataSetChanged.
     */
    ArrayList<MediaItem> items;
    Context context;
    int layoutResId;
    LayoutInflater inflater;
    boolean showVideo = false;

    public void setOnItemClickListener(WatermarkSelectListener listener) {
        this.listener = listener;
    }
    WatermarkSelectListener listener;

    public MediaThumbnailAdapter(Context context, int layoutResId, ArrayList<MediaItem> items, boolean showVideo) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutResId = layoutResId;
        this.showVideo = showVideo;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    public MediaItem getItemAt(int position) {
        return items.get(position);
    }
    RelativeLayout  selectedLayout;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view property below is reset on each
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        final MediaItem item = getItemAt(position);

        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(item.name + " " + item.info);
        final ImageView thumbnailView = (ImageView) convertView.findViewById(com.dradalia.camerafi.liveice.R.id.img);
        // use no thumbnail first, then exchange later
        thumbnailView.setImageResource(com.dradalia.camerafi.liveice.R.drawable.no_thumbnail_image);

        // Marked before the thread starts, so rebinding the row while a load runs never starts a
        // second one. A load that finds no bitmap leaves thumbnail null, and the placeholder stays
        // on later binds.
        if (!item.thumbnailRequested) {
            item.thumbnailRequested = true;
            // shows the thumbnail loaded in the background on the UI thread
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    Bitmap result = (Bitmap) msg.obj;
                    thumbnailView.setImageBitmap(result);
                    // The captured ImageView may by now show another row. The redraw rebinds every
                    // visible row from its own cached item.thumbnail.
                    MediaThumbnailAdapter.this.notifyDataSetChanged();
                }
            };
            Thread thread = new Thread() {
                public void run() {
                    // The id is resolved here, off the UI thread, because it runs a content query.
                    // It stays 0 when no display name matches.
                    item.id = MediaUtils.findMediaIdByName(context, item.name, showVideo);
                    Bitmap bitmap;
                    if (showVideo) {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    } else {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    }
                    if (bitmap != null) {
                        item.thumbnail = bitmap;
                        Message msg = handler.obtainMessage(1, bitmap);
                        handler.sendMessage(msg);
                    }
                }
            };
            thread.start();
        } else {
            if (item.thumbnail != null) {
                thumbnailView.setImageBitmap(item.thumbnail);
            } else {
                // no thumbnail had been found, so this is default image
                thumbnailView.setImageResource(com.dradalia.camerafi.liveice.R.drawable.no_thumbnail_image);
            }

        }
        RelativeLayout layout = (RelativeLayout)convertView.findViewById(com.dradalia.camerafi.liveice.R.id.RelativeLayoutItem);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The listener receives only the path; both numeric arguments are always 0
                    // here.
                    listener.onWatermarkSelected(item.path, 0, 0);
                }
                // Remembers the tapped row and tints it with a fixed highlight color.
                selectedLayout = layout;
                selectedLayout.setBackgroundColor(Color.parseColor("#cccba2a9"));

            }
        });

        return convertView;
    }
}
