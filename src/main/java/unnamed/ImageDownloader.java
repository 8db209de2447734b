/*
 * Loads images into ImageViews through a file cache in the app's cache directory, where each file
 * is named from its URL. loadImage shows a cached file at once; otherwise it starts an AsyncTask
 * that downloads the file and shows it when the task finishes, while preload only fills the cache.
 * After an image is shown, either path can invoke a public no-argument method on a target object
 * by reflection, if one was set through the constructor or setTarget. Downloads fetch from the
 * address rewritten by HostSetting.url, but the cache file is named from the original address.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	/**
	 * A callback runs only when both target and methodName are non-null.
	 */
	private Object target;
	private String methodName;
	private Context context;

	public ImageDownloader( Context context ) {
		this.context = context;
	}

	// runCallback( target, methodName ) するメソッド
	public ImageDownloader( Context context, Object target, String methodName ) {
		this.context = context;
		setTarget( target, methodName );
	}

	public void setTarget(Object target, String methodName) {
		this.target = target;
		this.methodName = methodName;
	}

	protected void runCallback() {
		invokeMethod( target, methodName );
	}

	/**
	 * getMethod finds only public methods with no parameters, inherited ones included; any lookup
	 * or invocation failure is printed and swallowed.
	 */
	protected void invokeMethod( Object target, String methodName ) {
		if( target == null || methodName == null ) return;

		try {
			@SuppressWarnings( "rawtypes" )
			Class cls = target.getClass();
			Method method = cls.getMethod( methodName );
			method.invoke( target );

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for null, empty or whitespace-only text; for example, "  " trims to length 0.
	 */
	private boolean isBlank( String text ) {
		boolean result = true;
		try {
			if( text != null && text.trim().length() != 0 ) {
				result = false;
			}

		} catch (Exception e) {
		}

		return result;
	}

	public void loadImage( String url, ImageView view ) {
		// A blank URL is ignored, and no callback runs.
		if( isBlank( url ) ) return;
		if( isCached( url ) ) {
			loadFromCache( url, view );
			if( methodName != null && target != null ) {
				// This runs as soon as showImage returns, before its posted setImageDrawable has
				// taken effect.
				runCallback();
			}

		} else {
			// Each call gets a new task because an AsyncTask instance can be executed only once.
			LoadImageTask task = new LoadImageTask();
			task.setUrl( url );
			task.execute( view );
		}
	}

	public void preload( String url ) {
		// If the URL is already cached, no task starts; preload never runs the callback.
		if( isCached( url ) ) return;
		new PreloadTask().execute( url );
	}

	private boolean isCached( String url ) {
		String path = cachePath( url );
		File file = new File( path );

		// Any readable file counts as cached, whatever its size or contents.
		if( file.canRead() ) {
			return true;
		} else {
			return false;
		}
	}

	private String cachePath( String url ) {
		String tempfile = url;
		tempfile = tempfile.replaceAll( "\\/", "_" );
		tempfile = tempfile.replaceAll( "\\:", "_" );
		tempfile = tempfile.replaceAll( "\\.", "_" );
		return context.getCacheDir() + "/" + tempfile + ".jpg";
	}

	private void loadFromCache( String url, ImageView view ) {
		String path = cachePath( url );
		Log.w( "ImageDownloader | loadFile()", " : " + path );
		showImage( view, path );
	}

	private String downloadFile( String addressString ) {
		String filePath = null;
		HttpURLConnection connection = null;
		File file = null;
		FileOutputStream outputstream = null;
		try
		{
			Log.w( "ImageDownloader | asyncImageDownload()", " : " + addressString );

			URL url = new URL(addressString);
			// The request goes to the rewritten address, but the file is named from url.toString()
			// of the original, so isCached finds it by the address callers pass.
			connection = (HttpURLConnection) new URL(HostSetting.url(addressString)).openConnection();
			connection.connect();

			InputStream inputstream = connection.getInputStream();

			// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			byte[] bytes = new byte[1024];
			int readBytes;

			file = new File( cachePath( url.toString() ) );
			outputstream = new FileOutputStream( file );
			while ( ( readBytes = inputstream.read( bytes ) ) > 0 ) {
				outputstream.write( bytes, 0, readBytes );
			}
			outputstream.close();
			connection.disconnect();
			inputstream.close();

			// filePath stays null on any failure, and that null is what the tasks receive.
			filePath = file.toString();

		} catch ( Exception e ) {

			e.printStackTrace();
			// A partial file would count as cached, so it is removed with the connection's streams.
			try { if( outputstream != null ) outputstream.close(); } catch ( Exception closeError ) { }
			if( connection != null ) connection.disconnect();
			if( file != null ) file.delete();
		}

		return filePath;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so callers need one, normally the UI
	 * thread; the extra thread only posts back to it. Drawable.createFromPath returns null for a
	 * null path, which clears the view.
	 */
	private void showImage( final ImageView view, final String path ) {
		final Handler handler = new Handler();
		new Thread( new Runnable() {

			@Override
			public void run() {
				handler.post( new Runnable() {

					@Override
					public void run() {
						view.setImageDrawable( Drawable.createFromPath( path ) );
					}
				});
			}

		}).start();
	}

	/**
	 * Downloads only the first address into the cache; the returned path is not used.
	 */
	class PreloadTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return download(params);
		}

		protected String download(String... addresses )
		{
			return downloadFile( addresses[0] );
		}
	}

	/**
	 * setUrl must be called before execute; the ImageView arrives as the execute argument.
	 */
	class LoadImageTask extends AsyncTask<ImageView, String, String>
	{
		private String url;

		@Override
		protected String doInBackground(ImageView... params)
		{
			return downloadInBackground(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread, so the Handler inside showImage binds to the main Looper.
			showResult( result );
		}

		// doInBackground
		protected String downloadInBackground(ImageView... params)
		{
			// Saved on the background thread and read again in showResult after the download.
			view = params[0];
			return downloadFile( url );
		}

		// onPostExecute
		protected void showResult(String filePath)
		{
			super.onPostExecute(filePath);

			showImage( view, filePath );

			// The callback also runs after a failed download, when filePath is null.
			if( methodName != null && target != null ) {
				runCallback();
			}
		}

		private ImageView view;

		public void setUrl( String url ) {
			this.url = url;
		}
	}

}
