/*
 * Builds the side panel of the camera screen: broadcast title and viewer count, a share button, a
 * chat list and the button that opens the drawer menu. initViews wires the panel's own children.
 * setYoutubeManager then looks up the drawer and the menu button in the activity window, so it
 * must run before setSideMenuVisibility, closeDrawer or any drawer-menu method. The chat list
 * shows either a YouTube or a Facebook adapter, chosen from broadcastState, and the chat button,
 * resetChat and hideChat start or stop the shared YoutubeChatPoller. The share actions build a
 * link from the broadcast state and hand it to the system chooser.
 */
package com.dradalia.camerafi.liveice.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatItemAdapter;
import unnamed.LiveBroadcastPresenter;
import unnamed.RunState;
import unnamed.YoutubeChatAdapter;
import unnamed.YoutubeChatPoller;

public class SideLayout extends RelativeLayout {

    public ListView chatListView;
    private RelativeLayout channelInfoLayout;
    private TextView titleText;
    private TextView shareText;
    private ImageView viewersIcon;
    private TextView viewersText;
    private ImageView chatButton;
    private RelativeLayout chatLayout;
    private LiveBroadcastPresenter youtubeManager;
    /**
     * Both adapters exist side by side; only the one matching the selected platform is attached to
     * chatListView.
     */
    private YoutubeChatAdapter youtubeChatAdapter;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView shareLeftImage;
    private ImageView shareRightImage;
    private DrawerLayout drawerLayout;
    private DrawerMenu drawerMenu;
    private RelativeLayout containerLayout;
    private ImageView menuButton;

    /**
     * Passed to runTask when a block is confirmed; showBlockDialog resets it to 0 before each
     * dialog.
     */
    private int selectedIndex = 0;
    private Context context;
    private ChatItemAdapter facebookChatAdapter;

    public SideLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public SideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public SideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_side, this, true);

        // Must run before setVisible_share_text below, which sets the share button's icon and
        // needs the button already found.
        initShareButtons();

        this.channelInfoLayout = (RelativeLayout) findViewById(R.id.youtube_channel_info_layout);
        this.channelInfoLayout.setVisibility(View.GONE);
        this.viewersIcon = (ImageView) findViewById(R.id.imgViewCurrentViewers);
        this.viewersText = (TextView) findViewById(R.id.textViewCurrentViewers);
        this.titleText = (TextView) findViewById(R.id.youtube_title_text);
        this.shareLeftImage = (ImageView) findViewById(R.id.youtube_share_text_left);
        this.shareText = (TextView) findViewById(R.id.youtube_share_text);
        // Casts the context to MainActivity, as most methods here do, so this view works only
        // inside that activity.
        this.shareText.setText(((MainActivity) context).getString(R.string.can_share_your_broadcast));
        this.shareRightImage = (ImageView) findViewById(R.id.youtube_share_text_right);
        // Hides the share hint and its side images and puts the plain share icon on the button.
        setVisible_share_text(View.GONE);

        this.chatLayout = (RelativeLayout) findViewById(R.id.youtube_chat_layout);
        this.chatLayout.setVisibility(View.INVISIBLE);
        this.chatButton = (ImageView) findViewById(R.id.youtube_chat_btn);
        this.chatListView = (ListView) findViewById(R.id.youtube_chat_listview);
        youtubeChatAdapter = new YoutubeChatAdapter(context);
        facebookChatAdapter = new ChatItemAdapter(context);


        // Attaches the adapter for the platform selected now; the list keeps whichever adapter was
        // set last, so call this again after the selection changes.
        updateChatAdapter();

        this.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the chat also stops polling.
                if (SideLayout.this.chatLayout.getVisibility() == View.VISIBLE) {
                    SideLayout.this.chatLayout.setVisibility(View.INVISIBLE);
                    SideLayout.this.chatButton.setImageResource(R.drawable.btn_chat);
                    YoutubeChatPoller.getInstance((MainActivity) SideLayout.this.context).stopPolling();
                    return;
                }
                SideLayout.this.chatLayout.setVisibility(View.VISIBLE);
                SideLayout.this.chatButton.setImageResource(R.drawable.btn_chat_off);
                // An empty list loads the first batch, YouTube messages with a null first argument
                // or Facebook viewers; a list that already has items only resumes polling.
                if (SideLayout.this.chatListView.getCount() == 0) {
                  if(((MainActivity)context).broadcastState.isGoogleSelected()){
                    YoutubeChatPoller.getInstance((MainActivity) SideLayout.this.context).loadChatMessages(null, youtubeChatAdapter);
                  }else {
                    YoutubeChatPoller.getInstance((MainActivity) SideLayout.this.context).loadViewers(facebookChatAdapter);
                  }
                } else {
                    YoutubeChatPoller.getInstance((MainActivity) SideLayout.this.context).startPolling();
                }
            }
        });
        this.chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // RunState.chatScrolling is true only while a finger drags the list. A fling leaves it
                // unchanged.
                if (scrollState == SCROLL_STATE_IDLE) {
                    RunState.chatScrolling = false;
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    RunState.chatScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        this.chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Google chat items react. A message without author details is ignored.
                if (((MainActivity)context).broadcastState.isGoogleSelected() && youtubeChatAdapter != null && youtubeChatAdapter.getItems() != null && youtubeChatAdapter.getItems().get(position) != null) {
                    // The cast relies on the YouTube adapter holding LiveChatMessage items, and
                    // the position indexes that adapter's items.
                    LiveChatMessage message = (LiveChatMessage) youtubeChatAdapter.getItems().get(position);
                    if (message.getAuthorDetails() != null) {
                        String authorName = message.getAuthorDetails().getDisplayName();
                        String channelId = message.getAuthorDetails().getChannelId();
                        showBlockDialog(authorName, channelId);
                    }
                }
            }
        });
    }
    public void updateChatAdapter(){
        if(((MainActivity)context).broadcastState.isGoogleSelected()){
            this.chatListView.setAdapter(youtubeChatAdapter);
        }else{
            this.chatListView.setAdapter(facebookChatAdapter);
        }
    }
    public void setYoutubeManager(LiveBroadcastPresenter youtubeManager) {
        this.youtubeManager = youtubeManager;
        // These views are found in the activity window, not inside this view, so the activity's
        // content must already be set.
        drawerLayout = (DrawerLayout) ((MainActivity) context).findViewById(R.id.activity_main_drawer_layout);
        containerLayout = (RelativeLayout) ((MainActivity) context).findViewById(R.id.activity_main_container);
        drawerMenu = (DrawerMenu) ((MainActivity) context).findViewById(R.id.activity_main_drawer);
        // The drawer menu gets the same presenter that blocks chat authors.
        drawerMenu.setYoutubeManager(youtubeManager);

        menuButton = (ImageView) ((MainActivity) context).findViewById(R.id.main_MenuBtn);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer's server style is refreshed each time before it opens.
                refreshDrawerMenu();
                drawerLayout.openDrawer(drawerMenu);
            }
        });
        setDrawerWidth();
    }

    public void closeDrawer(){
        drawerLayout.closeDrawer(drawerMenu);
    }

    public void setVisible_youtube_channel_info_layout(int v) {
        this.channelInfoLayout.setVisibility(v);
        // The YouTube variant shows the viewer count text; hiding the layout with GONE also clears
        // the count and hides its icon through setTextCurrentViewers.
        this.viewersText.setVisibility(View.VISIBLE);


        if (v == View.GONE) {
            setTextCurrentViewers("");
        }
    }

    public void setVisible_facebook_channel_info_layout(int v) {
        this.channelInfoLayout.setVisibility(v);
        // The Facebook variant hides the viewer text but keeps its space, and leaves the viewer
        // icon as it was.
        this.viewersText.setVisibility(View.INVISIBLE);
    }

    public void setTextTitle(String title) {
        this.titleText.setText(title);
    }

    public void setVisible_share_text(int v) {
        // Only VISIBLE and GONE change anything; INVISIBLE leaves the hint and the button icon
        // untouched. The share button switches between its flash and plain icons along with the
        // hint.
        if (v == View.VISIBLE) {
            this.shareLeftImage.setVisibility(View.VISIBLE);
            this.shareText.setVisibility(View.VISIBLE);
            this.shareRightImage.setVisibility(View.VISIBLE);
            this.shareButton.setImageResource(R.drawable.share_flash_on);
        } else if (v == View.GONE) {
            this.shareLeftImage.setVisibility(View.GONE);
            this.shareText.setVisibility(View.GONE);
            this.shareRightImage.setVisibility(View.GONE);
            this.shareButton.setImageResource(R.drawable.c_btn_share);
        }
    }

    public void setSideMenuVisibility(int v) {
        // menuButton is found in setYoutubeManager, so that method must have run first.
        menuButton.setVisibility(v);
        shareButton.setVisibility(v);
    }

    public void setImgAccountPhoto(String url){
        drawerMenu.loadAccountPhoto(url);
    }
    public void resetDrawerMenu(){
        drawerMenu.clearAccountPhoto();
    }
    public void setTextAccountName(String name){
        drawerMenu.setTextAccountName(name);
    }
    public void refreshDrawerMenu(){
        drawerMenu.updateCurServerStyle();
    }
    private void setDrawerWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerMenu.getLayoutParams();
        // The drawer takes the screen width divided by 3.25, truncated: a display 1920 pixels wide
        // gives 1920/3.25 ≈ 590.8, so 590 pixels.
        layoutParams.width = (int) (dm.widthPixels / 3.25);
        drawerMenu.setLayoutParams(layoutParams);
    }

    public void initShareButtons() {
        this.deleteButton = (ImageView) findViewById(R.id.youtube_delete_btn);
        // The delete button passes straight to the activity's restartIfNeeded.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).restartIfNeeded();
            }
        });
        this.shareButton = (ImageView) findViewById(R.id.youtube_share_btn);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google shares a watch link made from the broadcast id through the plain chooser.
                // Otherwise the stored permalink path is appended to the Facebook host and shared
                // through shareToFacebook.
                if(((MainActivity)context).broadcastState.isGoogleSelected()){
                    String shareMsg = "https://www.youtube.com/watch?v=" + ((MainActivity)context).broadcastState.getBroadcastId();
                    shareText(shareMsg);
                }else{
                    String shareMsg = "https://www.facebook.com" + ((MainActivity)context).broadcastState.getPermalinkUrl();
                    shareToFacebook(shareMsg);
                }

            }
        });
    }

    private void shareText(String msg){
        // The subject carries the broadcast title and EXTRA_TITLE carries the app's title string;
        // the chooser heading uses the share string.
        Intent sentIntent = new Intent(Intent.ACTION_SEND);
        sentIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sentIntent.putExtra(Intent.EXTRA_SUBJECT,((MainActivity)context).broadcastState.getTitle());
        sentIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sentIntent.putExtra(Intent.EXTRA_TITLE, ((MainActivity)context).getString(R.string.title));
        sentIntent.setType("text/plain");
        ((MainActivity)context).startActivity(Intent.createChooser(sentIntent, ((MainActivity)context).getString(R.string.share)));
    }
    // Offers every text share target except the Facebook app itself.
    private void shareToFacebook(String msg){
        List targetedShareIntents = new ArrayList();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Each app that handles a plain-text send, except the Facebook app's package, gets its own
        // intent pinned to that package, with the same text, title and subject.
        for (ResolveInfo info : ((MainActivity)context).getPackageManager().queryIntentActivities(shareIntent, 0)) {
            String  packageName = info.activityInfo.packageName;
            if(!packageName.equals("com.facebook.katana")) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                targetedShare.putExtra(Intent.EXTRA_TEXT,msg);
                targetedShare.putExtra(Intent.EXTRA_TITLE, ((MainActivity)context).getString(R.string.title));
                targetedShare.putExtra(Intent.EXTRA_SUBJECT,((MainActivity)context).broadcastState.getTitle());
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        // The first targeted intent becomes the chooser's main intent and the rest are added as
        // initial intents, so every app kept in the list appears.
        Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), ((MainActivity)context).getString(R.string.share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[])targetedShareIntents.toArray(new Parcelable[]{}));
        ((MainActivity)context).startActivity(chooserIntent);
    }
    public void resetChat() {
        // Both adapters are cleared whichever one is attached, and hideChat then closes the panel
        // and stops polling.
        this.youtubeChatAdapter.clearItems();
        this.facebookChatAdapter.clear();
        this.youtubeChatAdapter.notifyDataSetChanged();
        this.facebookChatAdapter.notifyDataSetChanged();
        hideChat();
    }

    public void hideChat() {
        this.chatLayout.setVisibility(View.INVISIBLE);
        this.chatButton.setImageResource(R.drawable.btn_chat);
        YoutubeChatPoller.getInstance((MainActivity) this.context).stopPolling();
    }

    public void setTextCurrentViewers(String in){
        if(in != ""){
            viewersIcon.setVisibility(VISIBLE);
        }else{
            viewersIcon.setVisibility(INVISIBLE);
        }
        this.viewersText.setText(in);
    }

    private void showBlockDialog(String authorName, final String channelId) {
        this.selectedIndex = 0;
        // OK calls runTask with selectedIndex and the author's channel id only when a presenter
        // was set; Cancel just dismisses the dialog.
        new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.you_want_to_block)).setMessage(authorName).setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (SideLayout.this.youtubeManager != null) {
                    SideLayout.this.youtubeManager.runTask(SideLayout.this.selectedIndex, channelId);
                }
            }
        }).setNegativeButton(this.context.getString(R.string.cancel), null).show();
    }
}
