/*
 * Builds the navigation drawer by inflating a layout into itself and wiring its buttons to the
 * hosting MainActivity. Every constructor calls setupViews, which binds the child views and
 * installs click handlers; each handler casts the stored context to MainActivity and pauses the
 * encoder, and the server, settings and streaming buttons then act 500 ms later on the main
 * thread. The account photo is filled by ThumbnailLoadTask and cleared by recycling the shown
 * bitmaps, and updateCurServerStyle recolors the current-server row from the selected server.
 */
package com.dradalia.camerafi.liveice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ServerSelectActivity;

import unnamed.ActivityLauncher;
import unnamed.LiveBroadcastPresenter;
import unnamed.RunState;
import unnamed.StreamPrefs;
import unnamed.ThumbnailLoadTask;

public class DrawerMenu extends RelativeLayout
{
	
	private ImageView accountBg;
	private FrameLayout accountLayout;
	private CircleImageView accountPhoto;
	private TextView accountName;
	
	private RelativeLayout curServerBg;
	private ImageView curServer;
	private RelativeLayout homeBtn;
	private RelativeLayout liveInfoBtn;
	private RelativeLayout settingBtn;
	private ImageView streamingStartBtn;
	private ImageView curServerDivider;
	
	private LiveBroadcastPresenter youtubeManager;
	/**
	 * The click handlers and updateCurServerStyle cast this to MainActivity, so the drawer must be
	 * created with that activity or those casts throw ClassCastException.
	 */
	private Context context;
	
	public DrawerMenu(Context context)
	{
		super(context);
		this.context = context;
		this.setupViews(this.context);
	}
	
	public DrawerMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.setupViews(this.context);
	}
	
	public DrawerMenu(Context context, AttributeSet attrs, int defStyleAttrs)
	{
		super(context, attrs, defStyleAttrs);
		this.context = context;
		this.setupViews(this.context);
	}
	
	/**
	 * Every constructor already calls this; calling it again inflates a second copy of the layout
	 * into this view.
	 */
	public void setupViews(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below find them.
		inflater.inflate(R.layout.activity_main_drawer, this, true);
		
		// Account View
		accountBg = (ImageView) this.findViewById(R.id.account_bg);
		accountLayout = (FrameLayout) this.findViewById(R.id.account_layout);
		accountPhoto = (CircleImageView) this.findViewById(R.id.account_photo);
		accountName = (TextView) this.findViewById(R.id.account_name);
		// Moves the account block last in drawing order so it draws above the other children,
		// including accountBg.
		accountLayout.bringToFront();
		
		curServerDivider = (ImageView) this.findViewById(R.id.curServerDivider);		
		// 현재 서버 변경 버튼
		curServerBg = (RelativeLayout) this.findViewById(R.id.curServerBg);
		curServer = (ImageView) this.findViewById(R.id.curServer);		
		// 메인 메뉴 아이템들 (홈, 라이브 정보 버튼 숨김)
	    homeBtn = (RelativeLayout) this.findViewById(R.id.drawerHomeBtn);
	    homeBtn.setVisibility(View.GONE);
	    
	    liveInfoBtn = (RelativeLayout) this.findViewById(R.id.drawerLiveInfoBtn);
	    liveInfoBtn.setVisibility(View.GONE);
	    
	    settingBtn = (RelativeLayout) this.findViewById(R.id.drawerSettingBtn);
	    streamingStartBtn = (ImageView) this.findViewById(R.id.drawerStreamingStartBtn);		
		
	    
	    
	    
	    // Event Handler
	    homeBtn.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		((MainActivity)DrawerMenu.this.context).pauseEncoder();
	    	}
	    });
	    
	    curServerBg.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		((MainActivity)DrawerMenu.this.context).pauseEncoder();
	    		
	    		// The next screen opens 500 ms after pauseEncoder returns, posted through a
	    		// Handler on the main thread that handled the click.
	    		Handler h = new Handler();
	    		h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity.instance.cleanupAds();
						Intent i = new Intent(DrawerMenu.this.context, ServerSelectActivity.class);
			    		DrawerMenu.this.context.startActivity(i);
					}
				}, 500);
	    	}
	    });
	    
	    settingBtn.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		((MainActivity)DrawerMenu.this.context).pauseEncoder();

	    		Handler h = new Handler();
	    		h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity.instance.cleanupAds();
		    			ActivityLauncher.openSettingsForResult(DrawerMenu.this.context);
					}
				}, 500);


	    	}
	    });
	    
	    streamingStartBtn.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		((MainActivity)DrawerMenu.this.context).pauseEncoder();

	    		Handler h = new Handler();
	    		h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// RunState.broadcastActive chooses which MainActivity state API drives the
						// toggle.
						if( !RunState.broadcastActive )
						{
							// A broadcast that is only started, not yet live, also counts as
							// running, so a tap then stops it rather than starting another.
							if( !((MainActivity)DrawerMenu.this.context).broadcastState.isLive() &&
								!((MainActivity)DrawerMenu.this.context).broadcastState.isStarted() )
							{
								((MainActivity)DrawerMenu.this.context).onStateChanged(false);
							}
							else
							{
								((MainActivity)DrawerMenu.this.context).stopBroadcast();
							}
						}
						else
						{
							// Same rule on this path: running or pending both lead to stopLive.
							if( !((MainActivity)DrawerMenu.this.context).isLiveRunning() &&
						    	!((MainActivity)DrawerMenu.this.context).isLivePending() )
							{
								((MainActivity)DrawerMenu.this.context).resumeLive();
							}
							else
							{
								((MainActivity)DrawerMenu.this.context).stopLive();
							}
						}
					}
				}, 500);
	    	}
	    });
	    
	    
	    
	}
	
	public void setYoutubeManager(LiveBroadcastPresenter mgr)
	{
		youtubeManager = mgr;
	}
	
	
	/**
	 * Recycles only a non-null bitmap held by a BitmapDrawable; other drawable types are left
	 * alone. The ImageView still holds the drawable, so the caller must replace it before the next
	 * draw, as drawing a recycled bitmap throws.
	 */
	private void recycleDrawable( ImageView imageView )
	{
		// 기존 이미지 버리기 로직
		Drawable drawable = imageView.getDrawable();
	    if( drawable instanceof BitmapDrawable )
	    {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
	        
	        if( bitmapDrawable.getBitmap() != null )
	        {
	        	bitmapDrawable.getBitmap().recycle();
	        }
	    }
	}
	
	
	
	/**
	 * The loader receives both the round photo view and the background view.
	 */
	public void loadAccountPhoto(String photoUrl)
	{
		 new ThumbnailLoadTask(context, accountPhoto, accountBg).execute(photoUrl);
	}
	
	
	public void clearAccountPhoto()
	{
		// 기존 이미지 버리기 로직
		recycleDrawable( accountPhoto );
		recycleDrawable( accountBg );
		 
		// Detaching the recycled bitmaps here is required; leaving them set would make the next
		// draw fail.
		accountPhoto.setImageBitmap(null);
		accountBg.setImageBitmap(null);

		// The placeholder is set as the background, so it shows through once the image is cleared.
		accountPhoto.setBackgroundResource(R.drawable.user_photo);		
	}
	
	public void setTextAccountName(String name)
	{
		accountName.setText(name);
	}
	
	


	public void updateCurServerStyle()
	{
		// Does nothing until MainActivity has a broadcastState.
		if( ((MainActivity)context).broadcastState == null )
		{
			return;
		}
		
		String strServerType = ((MainActivity)context).broadcastState.getSelectedServer();
		// A server type matching none of the branches resets the row to white but keeps the
		// previous logo and divider visibility. Only the wowza branch shows the divider. Example:
		// facebookServer gives the curserver_facebook logo on #345596 with the divider hidden.
		String strCurServerColor = "#ffffff";
		if( strServerType.equals(StreamPrefs.googleServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_youtube);
			strCurServerColor = "#C94349";
			curServerDivider.setVisibility(View.GONE);
		}
		else if( strServerType.equals(StreamPrefs.facebookServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_facebook );
			strCurServerColor = "#345596";
			curServerDivider.setVisibility(View.GONE);
		}
		else if( strServerType.equals(StreamPrefs.ustreamServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_ustream );
			strCurServerColor = "#323D47";
			curServerDivider.setVisibility(View.GONE);
		}
		else if( strServerType.equals(StreamPrefs.twitchServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_twitch );
			strCurServerColor = "#5D4197";
			curServerDivider.setVisibility(View.GONE);
		}
		else if( strServerType.equals(StreamPrefs.wowzaServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_wowza );
			strCurServerColor = "#ffffff";
			curServerDivider.setVisibility(View.VISIBLE);
		}
		else if( strServerType.equals(StreamPrefs.camerafiServer) )
		{
			curServer.setBackgroundResource( R.drawable.curserver_camerafi );
			strCurServerColor = "#19AFC4";
			curServerDivider.setVisibility(View.GONE);
		}
		
		curServerBg.setBackgroundColor(Color.parseColor(strCurServerColor));		
	}
}
