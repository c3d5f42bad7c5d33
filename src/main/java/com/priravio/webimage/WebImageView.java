/*
 * Shows an image file in an ImageView, downloading it over HTTP on the ThreadPoolFactory pool when
 * the file is absent. The download goes to a sibling file ending in .part and is renamed into
 * place only once complete, so an existing target is taken as a finished image and shown without
 * any network call. A failed download shows nothing new.
 */
package com.priravio.webimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows an image file, fetching it first from its URL into a cache file when
 * that file is not there yet. Downloads run on the ThreadPoolFactory pool.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a cached image file; a missing or unreadable file leaves the view as it is.
	 */
	public void setImageUrl(File cached) {
		if (cached.exists()) {
			setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
		}
	}

	/**
	 * Downloads url into cacheTarget, unless that file exists, then shows it.
	 */
	public void setImageUrl(final String url, final File cacheTarget) {
		if (cacheTarget.exists()) {
			setImageUrl(cacheTarget);
			return;
		}
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (download(url, cacheTarget)) {
					// View.post moves the display onto the UI thread, since this runnable runs on
					// a pool thread.
					post(new Runnable() {
						@Override
						public void run() {
							setImageUrl(cacheTarget);
						}
					});
				}
			}
		});
	}

	private static boolean download(String url, File target) {
		File part = new File(target.getPath() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// A failed rename returns false, so the view is left unchanged.
			return part.renameTo(target);
		} catch (Exception e) {
			part.delete();
			return false;
		}
	}
}
