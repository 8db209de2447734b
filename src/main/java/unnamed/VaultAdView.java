/*
 * Banner ad view that starts loading as soon as it is constructed. It tracks its load state and
 * its count of consecutive failures through a listener installed before the load. Failures always
 * force a refresh. Successful loads reset the failure count and choose whether auto refresh stays
 * on, based on the broadcast state. Debug toasts and log lines carry the view name and the owner
 * tag.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.dradalia.camerafi.liveice.MainActivity;

public class VaultAdView extends MoPubView {

	private boolean bannerLoaded = false;
	private String nameView;
	private String ownerTag = "null";
	private int failCount = 0;

	public boolean isBannerLoaded() {
		return bannerLoaded;
	}

	public void setBannerLoaded(boolean bannerLoaded) {
		this.bannerLoaded = bannerLoaded;
	}

	public String getNameView() {
		return nameView;
	}

	private void setNameView(String nameView) {
		this.nameView = nameView;
	}

	/**
	 * The toast and log line appear only while StreamPrefs.debugEnabled is set.
	 */
	private void showMessage(Context context, String message) {
		if(StreamPrefs.debugEnabled) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), message);
		}
	}
	public VaultAdView(final Context context, final String nameView, final String adUnitID) {
		super(context);
		setNameView(nameView);
		
		this.setAdUnitId(adUnitID);
		// Installed before loadAd so the result of the first load reaches this listener.
		this.setBannerAdListener(new BannerAdListener() {

			@Override
			public void onBannerClicked(MoPubView arg0) {
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "VaultAdViewManager %s", getNameView());
			}

			@Override
			public void onBannerCollapsed(MoPubView arg0) {
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "VaultAdViewManager %s", getNameView());
			}

			@Override
			public void onBannerExpanded(MoPubView arg0) {
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "VaultAdViewManager %s", getNameView());
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				setBannerLoaded(false);
				// Counts failures since the last successful load; onBannerLoaded resets it to 0.
				failCount++;
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "VaultAdViewManager %s, getTag2():%s, countFailed:%d, getParent():%s, errorCode:%s", getNameView(),getOwnerTag(),failCount, banner.getParent(), errorCode);

				// Both branches force a refresh; only the non-broadcast branch also reports the
				// failure, with the manager's fill rate.
				if(RunState.broadcastActive)
				{
					banner.forceRefresh();
				}
				else
				{
					banner.forceRefresh();
					String fillrate = MainActivity.getAdManager(context).getFillRate();
					showMessage(getContext(), String.format("%s Failed(%s)(%d)(%s)(%s)", getNameView(),getOwnerTag(),failCount, errorCode, fillrate));
				}
			}

			@Override
			public void onBannerLoaded(MoPubView arg0) {
				failCount = 0;
				DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "VaultAdViewManager %s, getTag2():%s, getParent():%s", getNameView(),getOwnerTag(), arg0.getParent());
				setTag(1);
				setBannerLoaded(true);
				String adUnitID = getAdUnitId();
				// An unattached view whose ad unit is the literal "YOUR_MOPUB_AD_UNIT_ID" turns
				// auto refresh off; otherwise it is off during a broadcast and on when none is
				// active.
				if(arg0.getParent() == null && adUnitID.equals("YOUR_MOPUB_AD_UNIT_ID"))
				{
					setAutorefreshEnabled(false);
				}
				else
				{
					if(RunState.broadcastActive)
						setAutorefreshEnabled(false);
					else
						setAutorefreshEnabled(true);
				}
				String fillrate = MainActivity.getAdManager(context).getFillRate();
				showMessage(getContext(), String.format("%s Loaded(%s)(%s)", getNameView(), getOwnerTag(), fillrate));
			}

		});
		loadAd();
	}
	
	public String getOwnerTag(){return ownerTag;}
	public void setOwnerTag(String tag){ownerTag=tag;}
}
