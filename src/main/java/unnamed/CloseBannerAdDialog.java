/*
 * Shows a dimmed confirmation dialog with positive and negative buttons above an optional banner
 * ad view, which must be supplied before creation. onCreate places the view and wires the buttons.
 * onAttachedToWindow starts a fresh ad request each time the window is attached. The nested
 * Builder sets only the ad view, and no Builder method fills its listener fields, so the buttons
 * on a built dialog just dismiss it. setBannerWidth and hideMessage look up views from the content
 * layout, so they work only after onCreate has run.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dradalia.camerafi.liveice.R;

public class CloseBannerAdDialog extends Dialog
{
   private View.OnClickListener   positiveListener;
   private View.OnClickListener   negativeListener;
   private TextView               positiveButton;
   private TextView               negativeButton;
   private AdView                 adView;
   private RelativeLayout         contentLayout;
   private TextView               messageView;
   private LinearLayout           bannerLayout;

   public CloseBannerAdDialog(Context contextIn)
   {
      super(contextIn, android.R.style.Theme_Translucent_NoTitleBar);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Replacing the window attributes with a new set keeps only the dim flag, and 0.8 darkens
      // the screen behind the dialog.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      lp.dimAmount = 0.8f;
      getWindow().setAttributes(lp);

      setContentView(R.layout.dialog_close_banner_ad);

      bannerLayout = (LinearLayout) findViewById(R.id.lLayout_close_banner_ad);
      contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
      messageView = (TextView) findViewById(R.id.tView_exit_message);

      if (adView != null)
      {
         // The ad view must not already have a parent, or adding it here throws.
         contentLayout.addView(adView);
         adView.setAdListener(new AdListener()
                              {
                                 @Override
                                 public void onAdClosed()
                                 {
                                    super.onAdClosed();
                                 }
                              }
         );
         if (adView == null)
         {
            contentLayout.setVisibility(View.GONE);
         }
         else
         {
            contentLayout.setVisibility(View.VISIBLE);
         }
      }

      negativeButton = (TextView) findViewById(R.id.negativeButton);
      // Listeners set after onCreate never reach the buttons, because only the values held at this
      // point are installed.
      negativeButton.setOnClickListener(negativeListener);

      positiveButton = (TextView) findViewById(R.id.positiveButton);
      positiveButton.setOnClickListener(positiveListener);
   }

   @Override
   public void onAttachedToWindow()
   {
      super.onAttachedToWindow();

      // Loading here rather than in onCreate requests a new ad each time the window is attached.
      if (adView != null)
      {
         AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
      }
   }

   public void setPositiveListener(final OnClickListener listenerIn)
   {
      // Runs the caller's listener when one is given, then always dismisses.
      this.positiveListener = new View.OnClickListener()
      {
         public void onClick(View v)
         {
            if (listenerIn != null)
            {
               listenerIn.onClick(CloseBannerAdDialog.this, BUTTON_POSITIVE);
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
               listenerIn.onClick(CloseBannerAdDialog.this, BUTTON_NEGATIVE);
            }
            dismiss();
         }
      };
   }

   public void setAdView(AdView adViewIn)
   {
      this.adView = adViewIn;
   }

   public void setBannerWidth(final int widthIn)
   {
      // Before onCreate sets the content view, this lookup yields null and the next line throws.
      // widthIn is in pixels, as LayoutParams widths are.
      LinearLayout bannerView = (LinearLayout) findViewById(R.id.lLayout_close_banner_ad);
      ViewGroup.LayoutParams lP = bannerView.getLayoutParams();
      lP.width = widthIn;
      bannerView.setLayoutParams(lP);
   }

   public void hideMessage()
   {
      messageView.setVisibility(View.GONE);
   }

   /**
    * Each build call makes a separate dialog from the same settings, so one ad view given to two
    * built dialogs can be attached to only one of them at a time.
    */
   public static class Builder
   {
      private Context context;
      private OnClickListener positiveListener;
      private OnClickListener negativeListener;

      private AdView adView;

      public Builder(Context context)
      {
         this.context = context;
      }

      public Builder setAdView(AdView adViewIn)
      {
         this.adView = adViewIn;
         return this;
      }

      public CloseBannerAdDialog build()
      {
         CloseBannerAdDialog dialog = new CloseBannerAdDialog(context);
         dialog.setNegativeListener(negativeListener);
         dialog.setPositiveListener(positiveListener);
         dialog.setAdView(adView);

         return dialog;
      }
   }
}
