/*
 * An ImageView that fetches a bitmap over HTTP in the background and shows a placeholder resource
 * while it loads. loadImage first checks a class-wide map of soft references keyed by URL. A cache
 * hit is shown at once and put back into the map. On a miss, a DownloadImage task starts and
 * replaces any earlier task. The task's bitmap is displayed, cached if caching is on, and reported
 * to the optional listener.
 */
package com.cynovan.cnnmoney.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class AsyncImageView extends ImageView {

	private DownloadImage downloadTask;

	private String url;

	/**
	 * -1 means there is no placeholder, and loadImage resets to the placeholder only when one is
	 * set.
	 */
	private int defaultImage = -1;

	/**
	 * One map shared by all instances, guarded by synchronizing on the map itself. Soft references
	 * let the VM reclaim cached bitmaps under memory pressure.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> hBitmapCache = new CacheLinkedHashMap<String, SoftReference<Bitmap>>(
			15);

	private AsyncImageViewListener listener;
	/**
	 * This setting is per view and persists: loadImage(url, false) also turns caching off for
	 * later one-argument loadImage calls on this view.
	 */
	private boolean cache = true;
	private static final String LOG_TAG = "CNNMoney";

	public static void clearCache() {
		hBitmapCache.clear();
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
		this.setImageResource(this.defaultImage);
	}

	public void setListener(AsyncImageViewListener listener) {
		this.listener = listener;
	}

	public void loadImage(String url, boolean cache) {
		this.cache = cache;
		loadImage(url);
	}

	public void loadImage(String url) {
		if (defaultImage != -1 && (url == null || !url.equals(this.url))) {
			setImageResource(this.defaultImage);
		}

		if (url != null && !url.equals(this.url) && !"".equals(url) && url.startsWith("http://")) {

			this.url = url;

			if (!cache) {
				// do not use cache
			} else {
				synchronized (hBitmapCache) {
					SoftReference<Bitmap> ref = (SoftReference<Bitmap>) hBitmapCache
							.get(url);
					if (ref != null) {
						Bitmap bitmap = ref.get();
						if (bitmap != null) {
							Log.i(LOG_TAG, "found " + url + " in cache");
							if (downloadTask != null) {
								downloadTask.cancel(true);
							}
							setImageBitmap(bitmap);
							hBitmapCache.remove(url);
							hBitmapCache.put(url, new SoftReference<Bitmap>(
									bitmap));

							if (listener != null) {
								listener.imageLoaded();
							}
							return;
						}
					}
				}
			}

			// Any running download is cancelled so that its onPostExecute, which checks
			// isCancelled, cannot overwrite the newer image.
			if (downloadTask == null) {
				downloadTask = new DownloadImage();
			} else {
				downloadTask.cancel(true);
				downloadTask = new DownloadImage();
			}
			
			downloadTask.execute(url);
		}

	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		/**
		 * A null bitmap, from a failed fetch or data that cannot be decoded, leaves the
		 * placeholder showing.
		 */
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && !isCancelled()) {
				if (getDrawable() != null) {
					setImageBitmap(null);
				}
				setImageBitmap(bitmap);
				if (cache) {
					synchronized (hBitmapCache) {
						hBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}

				if (listener != null) {
					listener.imageLoaded();
				}

				Log.i(LOG_TAG, "finished fetch " + url);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			Bitmap bitmap = null;
			try {
				// Spaces are escaped as %20 because URI rejects raw spaces. Any other illegal
				// character still makes the constructor throw, and that exception is handled by
				// the catch below.
				HttpGet httpget = new HttpGet(new URI(url.replace(" ", "%20")));
				httpget.setHeader("User-Agent", "Mozilla/4.0");
				HttpConnectionParams.setSocketBufferSize(httpget.getParams(),
						8192);

				HttpResponse resp = httpclient.execute(httpget);

				byte[] byteArray = IOUtils.toByteArray(resp.getEntity()
						.getContent());
				// decodeByteArray returns null for data it cannot decode. onPostExecute then shows
				// nothing new, and neither listener callback runs.
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);

			} catch (Exception e) {
				Log.e(LOG_TAG, "Error fetching " + url + ", " + e);

				if (listener != null) {
					listener.imageFailure();
				}
			}

			return bitmap;
		}
	}
}
