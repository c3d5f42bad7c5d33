/*
 * Downloads images on a pool of five worker threads and hands each result to an ImageCallback on
 * the thread that created the loader, through its Handler. loadDrawable queues a download and
 * returns at once, and shutDownThread stops the pool.
 */
package com.priravio.cigarette.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private ExecutorService executorService = null;
	private final Handler handler;

	public AsyncImageLoader() {
		//获得5条线程
		executorService = Executors.newFixedThreadPool(5);
		// Handler() binds to the creating thread's Looper, so the constructor must run on a thread
		// that has one, and every imageLoaded call runs there.
		handler = new Handler();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void shutDownThread() {
		if (executorService != null) {
			executorService.shutdownNow();
			executorService = null;
		}
	}

	/**
	 * Always returns null: the image arrives only through imageCallback, which gets null when
	 * loadImageFromUrl failed. executorService is null after shutDownThread, so this must be
	 * called before it.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		
		executorService.submit(new Runnable() {
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		
		return null;
	}

	private Drawable loadImageFromUrl(String iconUrl) {
		Drawable drawable = null;
		try {
			URL url = new URL(iconUrl);
			InputStream is = (InputStream) url.getContent();
			drawable = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
}
