/*
 * Builds a single image view in code and loads the gallery entry chosen by the starting intent
 * into it, showing a placeholder until the image arrives. That view is the whole screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.fragments.stores.GalleryFragment;
import com.yelp.android.webimageview.WebImageView;

/**
 * Shows one gallery image full screen: the entry of GalleryFragment.imagePaths at the "position"
 * extra. Back closes it.
 */
public class FullScreenViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the first image is shown.
		int position = getIntent().getIntExtra("position", 0);

		WebImageView image = new WebImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageUrl(GalleryFragment.imagePaths.get(position), R.drawable.placeholder);
		setContentView(image);
	}
}
