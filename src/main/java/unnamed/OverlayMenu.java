/*
 * Floating menu window added to a WindowManager at the top centre, showing stream time and viewer
 * stats above a row of action buttons. Every click on a button hides the menu first and then
 * passes the clicked View to the MenuClickListener, which tells the actions apart by the view.
 * Stats setters switch icons between active and disabled images and reset texts to zero values. As
 * in the chat panel, a non-null windowManager marks the menu as shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kyleduo.switchbutton.R;

public class OverlayMenu extends RelativeLayout implements View.OnClickListener{

    private ImageView streamingTimeIcon;
    private ImageView viewersIcon;
    private TextView streamingTimeText;
    private TextView viewersText;
    private ImageView closeButton;
    private RelativeLayout cameraButton;
    private RelativeLayout shopButton;
    private RelativeLayout chatButton;
    private RelativeLayout shareButton;
    private RelativeLayout settingButton;
    private RelativeLayout homeButton;
    private ImageView goButton;
    /**
     * Row shown or hidden by setStreamingStatus.
     */
    private TableRow tableRow;

    public interface MenuClickListener {
        void onMenuItemClick(View v);
    }
    /**
     * Non-null only while the menu is added; show and hide use it to avoid adding or removing the
     * view twice.
     */
    private WindowManager windowManager;
    private MenuClickListener menuClickListener;
    private Context context;

    public OverlayMenu(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public OverlayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public OverlayMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_overlay_menu, this, true);

        streamingTimeIcon = (ImageView)findViewById(R.id.overlay_menu_streamingTime_icon);
        streamingTimeText = (TextView)findViewById(R.id.overlay_menu_streamingTime);
        viewersIcon = (ImageView)findViewById(R.id.overlay_menu_currentviewers_icon);
        viewersText = (TextView)findViewById(R.id.overlay_menu_currentviewers);

        closeButton = (ImageView)findViewById(R.id.overlay_menu_close);
        // The close button goes through the same onClick path, so it both hides the menu and
        // reaches the listener.
        closeButton.setOnClickListener(this);

        tableRow = (TableRow)findViewById(R.id.overlay_menu_tableRow1);

        cameraButton = (RelativeLayout)findViewById(R.id.overlay_menu_camera);
        cameraButton.setOnClickListener(this);

        shopButton = (RelativeLayout)findViewById(R.id.overlay_menu_shop);
        shopButton.setOnClickListener(this);

        chatButton = (RelativeLayout)findViewById(R.id.overlay_menu_chat);
        chatButton.setOnClickListener(this);

        shareButton = (RelativeLayout)findViewById(R.id.overlay_menu_share);
        shareButton.setOnClickListener(this);

        settingButton = (RelativeLayout)findViewById(R.id.overlay_menu_setting);
        settingButton.setOnClickListener(this);

        homeButton = (RelativeLayout)findViewById(R.id.overlay_menu_home);
        homeButton.setOnClickListener(this);

        goButton = (ImageView)findViewById(R.id.overlay_menu_go);
        goButton.setOnClickListener(this);
    }

    public void show(WindowManager windowManager) {
        if (this.windowManager == null) {
            this.windowManager = windowManager;
            Resources res = context.getResources();
            int width = res.getDimensionPixelSize(R.dimen.layout_overlay_menu_width);
            int height = res.getDimensionPixelSize(R.dimen.layout_overlay_menu_height);
            // Not focusable and not touch-modal, so the menu takes no key focus and touches
            // outside it reach the windows behind.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            // Replaces the TRANSLUCENT format from the constructor.
            layoutParams.format = PixelFormat.RGBA_8888;
            // Anchors the menu to the top of the screen, centred horizontally.
            layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            windowManager.addView(this, layoutParams);
        }
    }

    public void hide() {
        if (windowManager != null) {
            windowManager.removeView(this);
            // Cleared so isShowing turns false and show can add the menu again.
            windowManager = null;
        }
    }

    public void setOverlayMenuOnClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void onClick(View view) {
        // Hiding comes first, so every action, including close, leaves the menu hidden before the
        // listener runs.
        hide();
        if (menuClickListener != null)
            menuClickListener.onMenuItemClick(view);
    }

    public void setStreamingTime(int h, int m, int s) {
        // Each field is padded to two digits, e.g. (1, 5, 9) gives "01:05:09"; a value of 100 or
        // more prints all its digits.
        streamingTimeText.setText(String.format("%02d:%02d:%02d", h, m, s));
    }

    public void setTextCurrentViewers(String text) {
        // An empty string shows "0"; any other text is shown as given.
        if (!"".equals(text))
            viewersText.setText(text);
        else
            viewersText.setText("0");

    }

    /**
     * Switches only the icons; the texts keep whatever values were last set.
     */
    public void setActiveIcons() {
        streamingTimeIcon.setImageResource(R.drawable.time_icon);
        viewersIcon.setImageResource(R.drawable.current_viewer_icon);
    }

    /**
     * Puts icons and texts back to the idle state: disabled icons, "00:00:00" and "0".
     */
    public void resetStats() {
        streamingTimeIcon.setImageResource(R.drawable.time_icon_disabled);
        viewersIcon.setImageResource(R.drawable.current_viewer_icon_disabled);
        streamingTimeText.setText("00:00:00");
        viewersText.setText("0");
    }

    /**
     * Resets only the viewer part and leaves the streaming time as it is.
     */
    public void resetViewers() {
        viewersIcon.setImageResource(R.drawable.current_viewer_icon_disabled);
        viewersText.setText("0");
    }

    public void setStreamingStatus(boolean status) {
        if(status) {
            // GONE, unlike INVISIBLE, also frees the row's space in the layout.
            tableRow.setVisibility(VISIBLE);
        }
        else {
            tableRow.setVisibility(GONE);
        }
    }

    public void setImgResourceGoBtn(int resource) {
        // Takes a drawable resource id, as setImageResource does.
        goButton.setImageResource(resource);
    }

    public boolean isShowing() {
        return windowManager != null;
    }
}
