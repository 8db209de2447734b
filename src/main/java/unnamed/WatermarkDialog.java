/*
 * A dialog that lists small images from the device's media store and lets the user pick one, set a
 * size percentage and choose a white-text option. It then hands the path, mode and size to a
 * WatermarkSelectListener. onCreate loads the images into three index-aligned lists, builds
 * MediaItems from them and fills a ListView. The list's adapter calls this dialog's own
 * onWatermarkSelected to record the tapped path. The OK button passes the result to the listener
 * given through setListener and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.util.ArrayList;
import java.util.Collections;

public class WatermarkDialog extends Dialog implements WatermarkSelectListener{
    /**
     * Receives the final choice on OK; it has no default, so setListener must be called before OK
     * can work.
     */
    WatermarkSelectListener listener;

    /**
     * Copied from cameraFi in onCreate; the value 1 on KitKat and above selects the builder that
     * excludes the placeholder.
     */
    public static int saveLocation;
    /**
     * Static, so it holds the result of the most recently created dialog.
     */
    public static boolean hasImages = false;
    ArrayList<MediaItem> watermarks;
    MediaThumbnailAdapter adapter;
    ListView listView;
    private Context context;
    String emptyText="";
    ArrayList<String> imageNames = new ArrayList<>();
    ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<String> imageSizes = new ArrayList<>();
    public static String lastPath = "";
    private CheckBox whiteTextCheckBox;
    public static boolean flag=false;
    private String selectedPath;
    /**
     * Fraction of the image size, where 1 means 100%; the seek bar writes progress / 100 into it.
     */
    private double sizeRatio = 1;
    TextView sizeText;
    SeekBar sizeSeekBar;

    public void setListener(WatermarkSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }

    public void setSizeRatio(double ratio){
        this.sizeRatio = ratio;
    }


    public WatermarkDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_dialog);

        saveLocation = MainActivity.cameraFi.getSaveLocation();

        loadImages(imageNames, imagePaths, imageSizes);

        // With no usable images, one placeholder entry goes into all three lists so they stay
        // aligned, and it is added to watermarks further down.
        if(imageNames==null || imageNames.size()<=0) {
            imageNames.add("image_not_found");
            imagePaths.add("image_not_found");
            imageSizes.add("");
            hasImages = false;
        } else
            hasImages = true;

        // On KitKat and above with save location 1, items come from a builder that drops entries
        // named by the placeholder. Otherwise the general builder is told whether real images
        // exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && saveLocation == 1) {
            watermarks = MediaUtils.buildMediaItemsExcluding(context, imageNames, imagePaths, imageSizes, "image_not_found");
        }
        else{
            watermarks = MediaUtils.buildMediaItems(this.context, imageNames, imagePaths, imageSizes, false, hasImages);
        }

        // The list is reversed before the placeholder is appended, so the placeholder always ends
        // up last.
        Collections.reverse(watermarks);
        if(!hasImages) {
            watermarks.add(new MediaItem(0, imageNames.get(0), imagePaths.get(0), imageSizes.get(0)));
        }
        adapter = new MediaThumbnailAdapter(this.context, R.layout.watermark_dialog_item, watermarks, false);

        listView = (ListView)findViewById(R.id.filelist);
        listView.setAdapter(adapter);
        // The adapter reports taps to this dialog's onWatermarkSelected, which records the path;
        // the outer listener is only called from the OK button.
        adapter.setOnItemClickListener(this);

        whiteTextCheckBox = (CheckBox)findViewById(R.id.the_white_text_watermark_checkbox);

        sizeText = (TextView) findViewById(R.id.textviewWatermarkImgResizingRatio);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBarWatermarkImgResizingControl);

        // The label and the seek bar start from sizeRatio, so setSizeRatio has to come before the
        // dialog is first shown: 0.75 shows "75%" and progress 75.
        sizeText.setText(context.getString(R.string.size) + " : " + (int)(sizeRatio * 100) + "%");
        sizeSeekBar.setProgress((int)(sizeRatio * 100));

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 50 gives 0.5, and progress 0 gives 0, which the OK button refuses.
                sizeRatio = progress / 100.0;
                sizeText.setText(context.getString(R.string.size) + " : " + progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        TextView okBtn = (TextView)findViewById(R.id.watermark_dialog_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK needs a tapped image and a non-zero size. A checked white-text box sends mode
                // 0, and an unchecked one sends 1.
                if(selectedPath!=null) {
                    if (sizeRatio != 0) {
                        int mode = whiteTextCheckBox.isChecked() ? 0 : 1;
                        listener.onWatermarkSelected(selectedPath, mode, sizeRatio);
                        dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.not_available_size), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.please_select_your_image), Toast.LENGTH_SHORT).show();
                }


            }
        });
        TextView cancelBtn = (TextView)findViewById(R.id.watermark_dialog_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Queries external images newest first. Only rows with a non-empty path, a name and known
     * dimensions of at most 960x270 are kept. Name, path and the "(WxH)" size are appended
     * together, so the three lists stay aligned by index.
     */
    private void loadImages(ArrayList<String> imageNames, ArrayList<String> imagePaths, ArrayList<String> imageSizes) {

        String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT };
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String orderBy = MediaStore.Images.Media.DATE_ADDED+" desc";
        Cursor imagecursor = context.getContentResolver().query(images, proj, null, null, orderBy);

        // Each of the four columns must exist, or getColumnIndexOrThrow throws.
        int image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int name_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int width_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
        int height_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);

        while (imagecursor.moveToNext()) {

             String path = imagecursor.getString(image_column_index);
            String name = imagecursor.getString(name_column_index);
             int width = imagecursor.getInt(width_column_index);
             int height = imagecursor.getInt(height_column_index);

            // only small named images with known dimensions are offered as watermarks
            if(!TextUtils.isEmpty(path) && name != null && width <= 960 && height <= 270 && width != 0 && height != 0) {
                imageNames.add(name);
                imagePaths.add(path);
                // The size label for a 640x120 image is "(640x120)".
                imageSizes.add("(" + width + "x" + height + ")");
            }
       }
        // Closed after the whole result set is read, since the lists keep only strings.
        imagecursor.close();
    }

    @Override
    public void onWatermarkSelected(String watermarkPath, int mode, double size) {
        // Called by the adapter on a tap. It keeps only the path, because the mode and size are
        // read from the dialog's own controls at OK, and it repaints the adapter's selected row
        // with a fixed background color.
        this.selectedPath = watermarkPath;
        if(adapter.selectedLayout != null) {
            adapter.selectedLayout.setBackgroundColor(Color.parseColor("#f31b1b1b"));
        }
    }
}
