// Stand-in for Yelp's com.yelp.android.webimageview.WebImageView: an ImageView that shows an image downloaded from a URL.
package com.yelp.android.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class WebImageView extends ImageView {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/** The URL last asked for; a download finishing for an older one is dropped. */
	private String mUrl;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the placeholder, then the image at url once it is downloaded in the background. A null or
	 * empty url, or a failed download, leaves the placeholder.
	 */
	public void setImageUrl(final String url, int placeholderResId) {
		setImageResource(placeholderResId);
		mUrl = url;
		if (url == null || url.length() == 0) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}, "WebImageView");
		if (ImageLoader.sExceptionHandler != null) {
			thread.setUncaughtExceptionHandler(ImageLoader.sExceptionHandler);
		}
		thread.start();
	}
}
