/*
 * Floating chat panel added straight to a WindowManager as a system-alert window, with its list
 * content supplied by a ChatController. The controller binds the ListView on show, receives item
 * clicks, empty and non-empty reports and the close event, and must be set before show. As a
 * ChatDataListener the panel jumps to the newest entry on data changes unless the user is dragging
 * the list, and toggles a no-data message. The windowManager field doubles as the shown flag,
 * which makes show and hide safe to repeat.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.R;

public class ChatOverlay extends RelativeLayout implements View.OnClickListener,ChatDataListener {

    private ChatController chatController;
    private WindowManager windowManager;

    private int unreadCount = 0;
    /**
     * Set true on a touch scroll and false on idle; a fling leaves it as it was, so auto-scroll
     * stays off until the list settles.
     */
    private boolean userScrolling = false;

    private View chatMoveView;
    private ListView chatListView;

    private LinearLayout noDataLayout;
    private TextView noDataNameView;
    private TextView noDataMessageView;

    private ImageView pinButton;
    private ImageView exitButton;

    private Context context;

    public ChatOverlay(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public ChatOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public ChatOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public void setChatInterface(ChatController chatController) {
        this.chatController = chatController;
    }

    public void initViews(Context context) {
        // Inflates into this view with attachToRoot, so the lookups below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_chat_list, this, true);

        chatMoveView = findViewById(R.id.chat_layout_move_view);
        // Hidden at start; the pin button toggles it.
        chatMoveView.setVisibility(View.GONE);

        pinButton = (ImageView) findViewById(R.id.chat_layout_pin);
        pinButton.setOnClickListener(this);

        exitButton = (ImageView) findViewById(R.id.chat_layout_exit);
        exitButton.setOnClickListener(this);

        chatListView = (ListView) findViewById(R.id.chat_listview);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // empty
            }
        });

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Forwards the list position; chatController must already be set when a row is
                // clicked.
                chatController.onItemClick(i);
            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.chat_text_no_data);
        // Cleared background and white text let the empty message sit directly over the
        // translucent window.
        noDataLayout.setBackground(null);

        noDataNameView = (TextView) findViewById(R.id.chat_text_no_data_name);
        noDataNameView.setTextColor(Color.WHITE);
        noDataMessageView = (TextView) findViewById(R.id.chat_text_no_data_message);
        noDataMessageView.setTextColor(Color.WHITE);
    }

    public void show(WindowManager windowManager) {
        // A non-null windowManager means the panel is already added, so a second call does nothing
        // instead of adding the view twice.
        if (this.windowManager == null) {
            this.windowManager = windowManager;
            // The list is bound before the window is added so it shows content at once.
            refreshList();
            Resources res = context.getResources();
            int width = res.getDimensionPixelSize(R.dimen.chat_layout_width);
            int height = res.getDimensionPixelSize(R.dimen.chat_layout_height);
            // Not focusable and not touch-modal: the panel takes no key focus and touches outside
            // it go to the windows behind.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            // Overrides the TRANSLUCENT format passed to the constructor.
            layoutParams.format = PixelFormat.RGBA_8888;
            windowManager.addView(this, layoutParams);
        }
    }

    public void hide() {
        if (windowManager != null) {
            windowManager.removeView(this);
            // Cleared so isShowing reports false and a later show can add the view again.
            windowManager = null;
        }
    }

    public void refreshList() {
        chatController.bindListView(chatListView);
    }

    public void updateEmptyState() {
        // Unlike onDataChanged, this leaves the no-data layout alone and reports the state to the
        // controller.
        if (chatListView.getCount() == 0) {
            chatController.onListEmpty();
        } else {
            chatController.onListNotEmpty();
        }
    }

    public void notifyClosed() {
        chatController.onChatClosed();
    }

    @Override
    public void onDataChanged() {
        // Selecting position getCount() moves to the end of the list, so new messages stay visible
        // unless the user is dragging.
        if (userScrolling == false)
            chatListView.setSelection(chatListView.getCount());
        if (chatListView.getCount() == 0)
            noDataLayout.setVisibility(View.VISIBLE);
        else
            noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_layout_pin) {
            // The move view and the pin icon flip together: move view visible shows pin_off,
            // hidden shows pin_on.
            if (chatMoveView.getVisibility() == View.GONE) {
                chatMoveView.setVisibility(View.VISIBLE);
                pinButton.setImageResource(R.drawable.pin_off);
            } else {
                chatMoveView.setVisibility(View.GONE);
                pinButton.setImageResource(R.drawable.pin_on);
            }
        } else if (v.getId() == R.id.chat_layout_exit) {
            // The window is removed before the controller hears of the close.
            hide();
            notifyClosed();
        }
    }

    public View getChatMoveView() {
        return chatMoveView;
    }

    public boolean isShowing() {
        return windowManager != null;
    }

}
