/*
 * Dialog summarizing a finished live broadcast: title, thumbnail, likes, dislikes, duration, total
 * data sent, and a share button. Callers must call the setters before the dialog is first shown,
 * because onCreate reads those values once to fill the views. ThumbnailLoadTask fetches the
 * thumbnail and receives both the image view and the stats table. Sharing sends a plain-text
 * YouTube watch link built from videoId through the system chooser.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.math.BigInteger;
import java.util.ArrayList;

public class LiveResultDialog extends Dialog {

    private Context context;
    TextView titleView;
    ImageView thumbnailView;
    TableLayout statsTable;
    TextView likesView;
    TextView dislikesView;
    TextView durationView;
    TextView dataView;
    LinearLayout shareLayout;

    private String title;
    private String videoId;
    private String thumbnailUrl;
    /**
     * Byte counts whose first two entries are added to give the data total. A list with fewer than
     * two entries throws in onCreate.
     */
    private ArrayList<Long> sizes;
    private BigInteger likes;
    private BigInteger dislikes;
    private String duration;

    public LiveResultDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Stores the text for the title view and the share subject. Its String parameter makes it an
     * overload, so the dialog's window title is not changed.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSizes(ArrayList<Long> sizes) {
        this.sizes = sizes;
    }

    public void setLikes(BigInteger likes) {
        this.likes = likes;
    }

    public void setDislikes(BigInteger dislikes) {
        this.dislikes = dislikes;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_result_dialog);

        titleView = (TextView) findViewById(R.id.liveResultTitle);
        thumbnailView = (ImageView) findViewById(R.id.liveResultThumbnail);
        statsTable = (TableLayout) findViewById(R.id.liveResultTableLayout);
        likesView = (TextView) findViewById(R.id.liveResultTextLikes);
        dislikesView = (TextView) findViewById(R.id.liveResultTextDislikes);
        durationView = (TextView) findViewById(R.id.liveResultTextDuration);
        dataView = (TextView) findViewById(R.id.liveResultTextData);

        shareLayout = (LinearLayout) findViewById(R.id.shareTextBtnLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share subject is the broadcast title, the text is the watch link for
                // videoId, and the chooser title comes from a string resource. The context must be
                // a MainActivity for these casts to work.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
                sendIntent.putExtra(android.content.Intent.EXTRA_TITLE, ((MainActivity)context).getString(R.string.title));
                sendIntent.setType("text/plain");
                ((MainActivity)context).startActivity(Intent.createChooser(sendIntent, ((MainActivity)context).getString(com.kyleduo.switchbutton.R.string.share)));
            }
        });

        // Started before the text fields are filled, with thumbnailUrl exactly as set, possibly
        // null.
        new ThumbnailLoadTask(context, thumbnailView, statsTable).execute(thumbnailUrl);

        if (title != null) {
            titleView.setText(title);
        }

        if (likes != null) {
            likesView.setText(likes.toString());
        }

        if (dislikes != null) {
            dislikesView.setText(dislikes.toString());
        }

        // Duration is set without a null check, unlike the title and the counts.
        durationView.setText(duration);

        if (sizes != null) {

            // Units are decimal and use integer division. For example, 2,500,000 bytes gives
            // 2500000/1000000 = 2, shown as "2MB", with the remainder dropped. A negative sum
            // matches no branch and leaves the layout's text.
            long size = sizes.get(0) + sizes.get(1);
            if (size >= 0 && size < 1000) {
                dataView.setText(String.valueOf(size) + "Byte");
            } else if (size >= 1000 && size < 1000000) {
                dataView.setText(String.valueOf(size / 1000) + "KB");
            } else if (size >= 1000000 && size < 1000000000) {
                dataView.setText(String.valueOf(size / 1000000) + "MB");
            } else if (size >= 1000000000) {
                dataView.setText(String.valueOf(size / 1000000000) + "GB");
            }
        }

    }

}
