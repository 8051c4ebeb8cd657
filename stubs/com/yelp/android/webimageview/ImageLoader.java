// Stand-in for Yelp's com.yelp.android.webimageview.ImageLoader: sets the handler for WebImageView download threads.
package com.yelp.android.webimageview;

import android.content.Context;

public final class ImageLoader {

	static Thread.UncaughtExceptionHandler sExceptionHandler;

	private ImageLoader() {
	}

	public static void initialize(Context context, Thread.UncaughtExceptionHandler handler) {
		sExceptionHandler = handler;
	}
}
