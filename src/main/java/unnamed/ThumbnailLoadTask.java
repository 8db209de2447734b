/*
 * Downloads one image in the background and shows it in one of two layouts, chosen by constructor:
 * the first fills an image view plus a blurred copy in a second view, the second fills a side
 * navigation thumbnail and widens it and a details table to a 16:9 width. doInBackground does the
 * download, onPostExecute hands the bitmap to showBitmap on the UI thread, and a failed download
 * leaves the views untouched.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.io.InputStream;
import java.net.URL;

public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Only one pair of views is set, depending on the constructor; showBitmap checks
	 * sideNavigationImageView to tell them apart.
	 */
	Context context;
	ImageView imageView;
	ImageView blurImageView;
	ImageView sideNavigationImageView;
	TableLayout videoDetailsLayout;

	public ThumbnailLoadTask(Context context, ImageView imageView, ImageView blurImageView) {
		this.context = context;
		this.imageView = imageView;
		this.blurImageView = blurImageView;
	}

	public ThumbnailLoadTask(Context context, ImageView sideNavigationImageView, TableLayout videoDetailsLayout) {
		this.context = context;
		this.sideNavigationImageView = sideNavigationImageView;
		this.videoDetailsLayout = videoDetailsLayout;
	}

	/**
	 * Only the first URL is used, passed through HostSetting.url before opening; any exception is
	 * logged and yields null, and a stream that can't be decoded also gives null.
	 */
	protected Bitmap downloadBitmap(String... urls) {
		String urldisplay = urls[0];
		Bitmap thumbNail = null;

		try {
			InputStream in = new URL(HostSetting.url(urldisplay)).openStream();
			thumbNail = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception ex) {

			Log.d("bmw", "DownloadImageTask error : " + ex.getMessage());
			Log.d("bmw", "DownloadImageTask urls : " + urls);

			ex.printStackTrace();
		}

		return thumbNail;
	}

	/**
	 * Below API 17 the original bitmap comes back unblurred. Otherwise a RenderScript blur
	 * intrinsic, which accepts radii up to 25, writes into a mutable copy, and all RenderScript
	 * objects are destroyed before returning.
	 */
	@TargetApi(17)
	public Bitmap blurBitmap(Context context, Bitmap original, int radiusPx) {

		if (Build.VERSION.SDK_INT > 16) {
			// Mutable copy of the source bitmap that receives the blurred result
			Bitmap output = original.copy(original.getConfig(), true);

			// Instantiate a new Renderscript
			RenderScript rs = RenderScript.create(context);

			// Create an allocation with the source image. This is the script's input
			Allocation tmpIn = Allocation.createFromBitmap(rs, original, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

			// Create an allocation of the same type for the output
			Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

			// Instantiate the needed Gaussian blur Script
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

			// Let's blur the original image and place the result on tmpOut
			theIntrinsic.setRadius(radiusPx);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);

			// Copy the output to the blurred bitmap
			tmpOut.copyTo(output);
			tmpIn.destroy();
			tmpOut.destroy();
			theIntrinsic.destroy();
			rs.destroy();
			return output;
		}

		return original;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return downloadBitmap(urls);
	}

	/**
	 * A null result from a failed download changes nothing.
	 */
	protected void showBitmap(Bitmap result) {
		if (result != null) {
			if (sideNavigationImageView == null) {
				imageView.setImageBitmap(result);

				// A bitmap with no config is shown without a blur; the blur works on a copy so the
				// sharp view keeps its own bitmap.
				if (result.getConfig() != null) {

					Bitmap blurBitmap = result.copy(result.getConfig(), true);

					if (blurBitmap != null) {
						if (blurBitmap.getConfig() != null) {
							blurBitmap = blurBitmap(context, blurBitmap, 13);
							blurImageView.setImageBitmap(blurBitmap);
						}
					}
				}

			} else {
				sideNavigationImageView.setImageBitmap(result);
				LinearLayout.LayoutParams thumbnailLayoutParams = (LinearLayout.LayoutParams) sideNavigationImageView.getLayoutParams();
				// Width follows the view's current height at 16:9; a height of 180 px gives
				// (int)(16/9 × 180) = 320 px, and a view not yet laid out has height 0 and gets
				// width 0, which the details table then copies.
				thumbnailLayoutParams.width = (int) (16. / 9. * sideNavigationImageView.getHeight());
				sideNavigationImageView.setLayoutParams(thumbnailLayoutParams);
				LinearLayout.LayoutParams videoDetailsLayoutParams = (LinearLayout.LayoutParams) videoDetailsLayout.getLayoutParams();
				videoDetailsLayoutParams.width = thumbnailLayoutParams.width;
				videoDetailsLayout.setLayoutParams(videoDetailsLayoutParams);
			}
		}
	}
}
