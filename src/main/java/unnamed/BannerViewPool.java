package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shared pool of four content banners and two close-dialog banners. The lists are static, so every
 * instance sees the same views, and each constructor call appends another set. When banners are
 * disabled the lists hold nulls.
 */
public class BannerViewPool
{
   private Context                     context;
   private static ArrayList<VaultAdView>  bannerViews  = new ArrayList<VaultAdView>();
   private static ArrayList<VaultAdView>  closeViews  = new ArrayList<VaultAdView>();

   public BannerViewPool(Context contextIn)
   {
      this.context = contextIn;

      createViews();
   }

   /*
      Must separate between the 'MainActivity' and other activities. That's why it looks for a free and loaded view.
   */
   public VaultAdView getFreeView()
   {
      VaultAdView bannerView = null;

      for (int i = 0; i < bannerViews.size(); ++i)
      {
         VaultAdView candidate = bannerViews.get(i);
         // A candidate must be non-null, unattached and not tagged "MainActivity". getOwnerTag must
         // not return null.
         if (candidate != null && candidate.getParent() == null && candidate.getOwnerTag().equals("MainActivity") == false)
         {
            if (candidate.isBannerLoaded()) // Find a LOADED view first.
            {
               bannerView = candidate;
               break;
            }
            else
               bannerView = candidate; // Keep the last free view if no loaded one is found.
         }
      }

      if (bannerView == null)
      {
         DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "vaultMoPubView:%s, parent:%s, tag2:%s", bannerView, "vaultMoPubView is null", "vaultMoPubView is null");
      }
      else
      {
         DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "vaultMoPubView:%s, parent:%s, tag2:%s, nameView:%s", bannerView, bannerView.getParent(), bannerView.getOwnerTag(), bannerView.getNameView());
      }

      // If nothing is free, falls back to index 0, or to index 1 when index 0 is tagged
      // "MainActivity"; null when index 0 is null (banners disabled). After destroyAll the list
      // is empty and get(0) throws.
      return bannerView == null ? bannerViews.get(0) != null && bannerViews.get(0).getOwnerTag().equals("MainActivity") ? bannerViews.get(1) : bannerViews.get(0) : bannerView;
   }

   /**
    * Prefers a loaded unattached view, otherwise the last unattached one. Returns null when every
    * view is attached or null.
    */
   public VaultAdView getFreeCloseView()
   {
      VaultAdView bannerView = null;

      for (int i = 0; i < closeViews.size(); ++i)
      {
         VaultAdView candidate = closeViews.get(i);
         if (candidate != null && candidate.getParent() == null)
         {
            if (candidate.isBannerLoaded()) // Find a LOADED view first.
               return candidate;
            else
               bannerView = candidate; // Keep the last free view if no loaded one is found.
         }
      }
      return bannerView;
   }

   /**
    * True when banners are disabled. Otherwise true only if every banner and close view reports
    * loaded.
    */
   public boolean isAllLoaded()
   {
      boolean allLoaded = true;

      if (StreamPrefs.bannersEnabled)
      {
         for (int i = 0; i < bannerViews.size(); ++i)
            allLoaded = allLoaded ? bannerViews.get(i).isBannerLoaded() : false;

         for (int i = 0; i < closeViews.size(); ++i)
            allLoaded = allLoaded ? closeViews.get(i).isBannerLoaded() : false;
      }

      return allLoaded;
   }

   private void createViews()
   {
      // Creates views named vaultMoPubView0 to vaultMoPubView3 here, and closeVaultMoPubView0 and
      // closeVaultMoPubView1 below.
      for (int i = 0; i < 4; ++i)
      {
         String nameView = String.format("vaultMoPubView%d", i);
         VaultAdView bannerView = StreamPrefs.bannersEnabled ? new VaultAdView(context, nameView, AdUnitIds.MOPUB_BANNER_AD_UNIT_ID) : null;
         bannerViews.add(bannerView);
      }

      for (int i = 0; i < 2; ++i)
      {
         String nameView = String.format("closeVaultMoPubView%d", i);
         VaultAdView bannerView = StreamPrefs.bannersEnabled ? new VaultAdView(context, nameView, AdUnitIds.MOPUB_CLOSE_AD_UNIT_ID) : null;
         closeViews.add(bannerView);
      }

   }

   /**
    * Leaves both lists empty. Views return only when another pool is constructed.
    */
   public void destroyAll()
   {
      for (int i = 0; i < bannerViews.size(); ++i)
      {
         destroyView(bannerViews.get(i));
      }

      bannerViews.clear();

      for (int i = 0; i < closeViews.size(); ++i)
      {
         destroyView(closeViews.get(i));
      }

      closeViews.clear();
   }

   /**
    * Autorefresh is turned off before the view is destroyed. Null entries are skipped.
    */
   private void destroyView(VaultAdView bannerView)
   {
      if (bannerView != null)
      {
         bannerView.setAutorefreshEnabled(false);
         bannerView.destroy();
      }

   }

   /**
    * Only views that are currently attached change. Detached views keep their autorefresh setting.
    */
   public void setAutorefreshEnabled(boolean autorefreshEnabledIn)
   {
      DebugLog.logDebug(DebugLog.getCallerMethodName());
      DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "autorefreshEnabled:%s", autorefreshEnabledIn);

      for (int i = 0; i < bannerViews.size(); ++i)
      {
         VaultAdView bannerView = bannerViews.get(i);
         if (bannerView != null && bannerView.getParent() != null)
         {
            bannerView.setAutorefreshEnabled(autorefreshEnabledIn);
            DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "nameView:%s", bannerView == null ? "vaultMoPubView_ is null" : bannerView.getNameView());
         }
      }

      for (int i = 0; i < closeViews.size(); ++i)
      {
         VaultAdView bannerView = closeViews.get(i);
         if (bannerView != null && bannerView.getParent() != null)
         {
            bannerView.setAutorefreshEnabled(autorefreshEnabledIn);
            DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "nameView:%s", bannerView == null ? "vaultMoPubView_ is null" : bannerView.getNameView());
         }
      }

      DebugLog.logError(DebugLog.getCallerMethodName());
   }

   public void logViews()
   {
      DebugLog.logDebug(DebugLog.getCallerMethodName());

      for (int i = 0; i < bannerViews.size(); ++i)
      {
         VaultAdView bannerView = bannerViews.get(i);
         DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "vaultMoPubView:%s", bannerView);
      }

      for (int i = 0; i < closeViews.size(); ++i)
      {
         VaultAdView bannerView = closeViews.get(i);
         DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "vaultMoPubView:%s", bannerView);
      }

      DebugLog.logError(DebugLog.getCallerMethodName());
   }

   /**
    * Dereferences every view, so banners must be enabled. The output looks like "vaultMoPubView:1
    * 0 1 1 closeVaultMoPubView:0 1 ".
    */
   public String describeViews()
   {
      DebugLog.logDebug(DebugLog.getCallerMethodName());
      String detail = "";
      detail += "vaultMoPubView:";

      for (int i = 0; i < bannerViews.size(); ++i)
      {
         VaultAdView bannerView = bannerViews.get(i);
         detail += String.format("%d ", bannerView.isBannerLoaded() ? 1 : 0);
      }

      detail += "closeVaultMoPubView:";

      for (int i = 0; i < closeViews.size(); ++i)
      {
         VaultAdView bannerView = closeViews.get(i);
         detail += String.format("%d ", bannerView.isBannerLoaded() ? 1 : 0);
      }

      DebugLog.logError(DebugLog.getCallerMethodName());

      return detail;
   }
}
