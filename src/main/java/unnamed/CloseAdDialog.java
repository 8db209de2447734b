/*
 * Shows a dimmed, non-cancelable confirmation dialog with positive and negative buttons and a
 * pooled banner lent through setMopubView. The banner and both listeners must be set before show,
 * because onCreate attaches the view and installs only the listeners that exist at that moment.
 * Every close path (a button, dismiss, or detaching from the window) runs removeBanner.
 * removeBanner detaches the view and resets its state, so BannerViewPool can hand it out again as
 * a free view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.R;

public class CloseAdDialog extends Dialog
{
   private View.OnClickListener   positiveListener;
   private View.OnClickListener   negativeListener;
   private TextView               positiveButton;
   private TextView               negativeButton;
   private RelativeLayout         contentLayout;
   private TextView               messageView;
   private VaultAdView            mopubView;
   private String                 viewName;

   public CloseAdDialog(Context contextIn)
   {
      super(contextIn, android.R.style.Theme_Translucent_NoTitleBar);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "CloseAdDialog");

      // A fresh LayoutParams replaces all window attributes and leaves only the dim flag; 0.8
      // darkens what is behind by 80 percent.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      lp.dimAmount = 0.8f;
      getWindow().setAttributes(lp);

      setContentView(R.layout.close_ad_dialog_layout);

      contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
      messageView = (TextView) findViewById(R.id.tView_exit_message);

      if (mopubView != null)
      {
         // A view can have only one parent, so the banner is added only when no other layout holds
         // it.
         if (mopubView != null && mopubView.getParent() == null)
         {
            contentLayout.addView(mopubView);
            mopubView.setAutorefreshEnabled(true);
         }
      }

      negativeButton = (TextView) findViewById(R.id.negativeButton);
      negativeButton.setOnClickListener(negativeListener);

      positiveButton = (TextView) findViewById(R.id.positiveButton);
      positiveButton.setOnClickListener(positiveListener);
   }

   public void setPositiveListener(final OnClickListener listenerIn)
   {
      // The wrapper calls the caller's listener, if there is one, and then always dismisses, so
      // either button closes the dialog.
      this.positiveListener = new View.OnClickListener()
      {
         public void onClick(View v)
         {
            if (listenerIn != null)
            {
               listenerIn.onClick(CloseAdDialog.this, BUTTON_POSITIVE);
            }
            dismiss();
         }
      };
   }

   public void setNegativeListener(final OnClickListener listenerIn)
   {
      this.negativeListener = new View.OnClickListener()
      {
         public void onClick(View v)
         {
            if (listenerIn != null)
            {
               listenerIn.onClick(CloseAdDialog.this, BUTTON_NEGATIVE);
            }
            dismiss();
         }
      };
   }

   public void setMopubView(VaultAdView mopubViewIn)
   {
      this.mopubView = mopubViewIn;
      // Reads the name at once, so a null argument throws here.
      this.viewName = mopubViewIn.getNameView();
   }

   public void onBannerView(View bannerViewIn)
   {
   }

   public void hideMessage()
   {
      messageView.setVisibility(View.GONE);
   }

   @Override
   public void show()
   {
      try
      {
         DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "nameView:%s", mopubView.getNameView());
         mopubView.setAutorefreshEnabled(true);
         // After this line the back key cannot close the dialog. If no banner was set, the first
         // line throws, the catch ignores the exception, and the dialog opens still cancelable.
         setCancelable(false);
      }
      catch (Exception e)
      {
         ;
      }
      super.show();
   }

   @Override
   public void dismiss()
   {
      removeBanner();
      super.dismiss();
   }

   public void removeBanner()
   {
      if (contentLayout != null && mopubView != null)
      {
         contentLayout.removeView(mopubView);
         // Along with the removal, these calls return the view to the pool as a free, unloaded
         // view with refresh turned off.
         mopubView.setBannerLoaded(false);
         mopubView.setAutorefreshEnabled(false);
         mopubView.forceRefresh();
      }
   }

   @Override
   public void onDetachedFromWindow()
   {
      removeBanner();
      super.onDetachedFromWindow();
   }
}
