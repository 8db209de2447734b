/*
 * Shows a full-screen splash, fetches a remote app configuration, then either opens EventActivity
 * or waits on a timer and finishes. onCreate first posts navigateNext to the main thread and then
 * loads the configuration synchronously, so the static appConfig is filled in before the posted
 * step reads it. startSplashTimer runs on a worker thread: it waits three seconds, shows the
 * progress bar, polls MainActivity's ad manager for a loaded banner and then finishes the
 * activity. The static instance and appConfig fields are shared with other classes and with that
 * worker thread.
 */
package com.dradalia.camerafi.liveice.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dradalia.camerafi.liveice.EventActivity;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.LibraryLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.DebugLog;
import unnamed.HostSetting;

public class IntroActivity extends Activity  {

	private ImageView backgroundView;
	private ProgressBar progressBar;
	
	/**
	 * Static, so it stays reachable after this activity finishes; reassigned on each onCreate that
	 * gets past the recreation check.
	 */
	public static AppSettings appConfig;	
	/**
	 * Assigned at the top of onCreate, even when the activity then finishes at once; the splash
	 * worker uses it to reach MainActivity's ad manager.
	 */
	public static IntroActivity instance;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);
        instance=this;        
        // A non-null bundle means the activity is being recreated, so it finishes at once instead
        // of running navigation and the network fetch a second time.
        if(savedInstanceState != null) {
        	Log.d("camerafi", "duplication IntroActivity onCreate -> finish");
        	finish();
        	return;
        }
        
        backgroundView = (ImageView) findViewById(R.id.ImageViewIntroBackground);	
        progressBar = (ProgressBar) this.findViewById(R.id.progressBarIntro);
        
        // permitAll lets the synchronous HTTP request in loadAppConfig run on the main thread
        // without the thread policy rejecting it.
        if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}         
        // The posted step runs only after onCreate returns, so loadAppConfig on the next line has
        // already assigned appConfig when navigateNext reads it; loading it on another thread
        // would break that ordering.
        scheduleNavigation();
        appConfig = loadAppConfig();
    }
    
    
    /**
     * The event screen opens only when isNotifyEvent is true and the event was not dismissed. In
     * that case no splash timer starts and this activity is not finished here.
     */
    public void navigateNext() {    	
    	DebugLog.logDebug(DebugLog.getCallerMethodName());
    	if(appConfig.isNotifyEvent() == true) {
    		if(!appConfig.isEventDismissed(this)) {
        		Intent intent = new Intent(this, EventActivity.class);
        		startActivity(intent);    		
        	} else {
        		startSplashTimer();
        	}
    	} else {
    		startSplashTimer();
    	}    	
    	
    	DebugLog.logError(DebugLog.getCallerMethodName());    	
    }
    
    private void startSplashTimerSafe() {
    	DebugLog.logDebug(DebugLog.getCallerMethodName());
    	
    	startSplashTimer();	
    	
    	DebugLog.logError(DebugLog.getCallerMethodName());
    }
    
    
    /**
     * Consumes the first press of the back key so it cannot leave the splash; repeat events of a
     * held back key and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                || super.onKeyDown(keyCode, event);
    }    
    
    
    /**
     * Posting with a zero delay still defers navigateNext until the current main-thread message,
     * here onCreate, has finished.
     */
    private void scheduleNavigation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(IntroActivity.this);
                boolean firstRun = p.getBoolean("is_first_run", true);
                navigateNext();
            }
        }, 0);
    }
    
    /**
     * Returns an empty string if the package lookup throws.
     */
    private String getVersionName() {
        String version = "";

        try {
            PackageInfo i = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = i.versionName;
        }
        catch (Exception e) {}
        
        return version;
    }

    /**
     * Returns the body with every line ended by a newline when the status is 200, the literal
     * "404" when it is 404, and an empty string for any other status, a connect or read taking
     * over 3000 ms, or any other exception.
     */
    private String fetchConfig(String category) {
  		HttpURLConnection connection = null;
  		StringBuilder xml = new StringBuilder();
  		try {	        	
  			URL url = new URL(HostSetting.url(String.format("https://www.update-server.example/update/live/%s/app_config", category)));
  			connection = (HttpURLConnection) url.openConnection();
  			
  			if(connection != null) {
  				connection.setConnectTimeout(3000);
  				connection.setReadTimeout(3000);
  				connection.setUseCaches(false);
  				
  				int responseCode = connection.getResponseCode();
  				if(responseCode == 200) {					
  					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
  					while(true) {
  						String line = br.readLine();						
  						if(line == null) break;
  						xml.append(line + "\n");
  					}
  					br.close();
  				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
  					xml.append("404");
  				}
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		} finally {
  			// Disconnecting also closes the response stream when reading it fails part way.
  			if(connection != null) connection.disconnect();
  		}

  		return xml.toString();
  	}
    
    /**
     * field is an index into configitem. Fields 0-4 need "</notify_event>" in config, and field 5
     * needs "</video_id>"; each also needs its own two tags. Otherwise the result is "". Example:
     * "<force_update>1</force_update>" with field 2 gives "1".
     */
    private String parseConfigField(String config, int field) {    	
    	String retval = "";
    	
    	if(config.contains("</notify_event>") && field <= 4 ||
    			config.contains("</video_id>") && field == 5) {
    		String[] configitem = { 	"new_version",
    				"notify_update",
    				"force_update",
    				"event_id",
    				"notify_event",
    				"video_id"	};
    		
    		String startTag = String.format("<%s>", configitem[field]);
    		String endTag = String.format("</%s>", configitem[field]);	
    		
    		int startIndex = config.indexOf(startTag);
    		int endIndex = config.indexOf(endTag);
    		
    		// Both positions come from the first occurrence of each tag, and the end tag must not
    		// start before the start tag ends; for "<event_id></event_id>" the two meet and the
    		// result is the empty string.
    		if(startIndex >= 0 && endIndex >= startIndex + startTag.length())
    			retval = config.substring(startIndex + startTag.length(), endIndex);
    	}
    	
    	LibraryLog.err ("devlog", "parseCameraFiConfig:%s", retval);

    	return retval;			
    }  	
    
    
	 /**
	  * Fields map by index: new_version to newVersion, notify_update to notifyUpdate, force_update to
	  * forceUpdate, event_id to eventId, notify_event to notifyEvent, video_id to videoId.
	  */
	 private AppSettings loadAppConfig() {
	 	// If the response lacks "</notify_event>", these settings are returned as constructed,
	 	// without even the category set.
	 	AppSettings settings = new AppSettings();
	 	
	 	String category = AppUtils.getLanguage(IntroActivity.this);
	 	String response = fetchConfig(category);
	 	
	 	// Only an exact "404" from fetchConfig triggers the retry with "common"; the empty string
	 	// from a failed request does not.
	 	if(response.equals("404")) {
	 		category = "common";
	 		response = fetchConfig(category);			
	 	}
	 	 
	 	if(response.contains("</notify_event>")) {
	 		String newVersion = parseConfigField(response, 0);
	 		String notifyUpdateStr = parseConfigField(response, 1);
	 		String forceUpdateStr = parseConfigField(response, 2);
	 		String eventIdStr = parseConfigField(response, 3);
	 		String notifyEventStr = parseConfigField(response, 4);
	 		String videoId = parseConfigField(response, 5);
	 		
	 		settings.setNewVersion(newVersion);
	 		// Only the exact text "true" sets a flag; "TRUE" or " true" gives false.
	 		settings.setNotifyUpdate(notifyUpdateStr.equals("true"));
	 		settings.setForceUpdate(forceUpdateStr.equals("true"));
	 		
	 		int eventId = 0;
	 		// An empty or non-numeric value falls back to event id 0.
	 		try {
	 			eventId = Integer.parseInt(eventIdStr);
	 		} catch (Exception e) {
	 			eventId = 0;
	 		}
	 		
	 		settings.setEventId(eventId);
	 		settings.setNotifyEvent(notifyEventStr.equals("true"));
	 		settings.setVideoId(videoId);
	 		settings.setCategory(category);		
	 	}

	 	return settings;
	 }	
	 
	 private void showAlert(String body) {
	 	new AlertDialog.Builder(this)
	 		.setMessage(body)
	 		.setPositiveButton(android.R.string.ok, null)
	 		.setCancelable(false)
	 		.show();
	 }	 

	 /**
	  * Must be called on the main thread, since it changes backgroundView's visibility directly
	  * before starting the worker.
	  */
	 private void startSplashTimer() {
	 	DebugLog.logDebug(DebugLog.getCallerMethodName());

	 	backgroundView.setVisibility(View.VISIBLE);
	 	
	 	new Thread(new Runnable() {  
	 		@Override
	 		public void run() {	
	 		
	 			try {
	 				Thread.sleep(3000);
	 				IntroActivity.this.runOnUiThread(new Runnable() {
	 					@Override
	 					public void run() {							
	 						progressBar.setVisibility(View.VISIBLE);	    			
	 					}	
	 				});      			
	 			} catch (Exception ex) {
	 				DebugLog.logErrorFormat(DebugLog.getCallerMethodName(), DebugLog.getStackTraceString(ex));
	 			}
	 			
	 			// wait at most two more seconds for the banner ad
	 			int retryCount = 0;
	 			// The post-increment lets the check pass with retryCount 0 and 1 and fail at 2, so
	 			// an unloaded banner costs at most two one-second sleeps, about five seconds with
	 			// the first wait. A banner already loaded ends the loop without touching the
	 			// count.
	 			while(false == MainActivity.getAdManager(IntroActivity.instance).isBannerLoaded() && retryCount++ < 2) {
	 				try {
	 					DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "wait bannerLoaded:%s %d", 
	 							MainActivity.getAdManager(IntroActivity.instance).isBannerLoaded(), retryCount);

	 					Thread.sleep(1000);
	 				} catch (Exception ex) {
	 					DebugLog.logErrorFormat(DebugLog.getCallerMethodName(), DebugLog.getStackTraceString(ex));
	 				}
	 			}	
	 			// The activity finishes whether or not the banner loaded.
	 			IntroActivity.this.finish();  

	 		}
	 	}).start(); 	
	 
	 	DebugLog.logError(DebugLog.getCallerMethodName());	
	 }  
	 
}
