/*
 * Shows a grid of images loaded from URLs. Each cell is a square WebImageView that uses
 * alternating gray and white placeholders, and tapping a cell opens FullScreenViewActivity with
 * that cell's position. The static decodeFile is independent of the adapter: it reads an image
 * from the app's assets under images/ and decodes it with a power-of-two sample size, so the
 * bitmap is no smaller than the requested width and height.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.activities.FullScreenViewActivity;
import com.yelp.android.webimageview.WebImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter {
	private Activity _activity;
	/**
	 * Replaced by the constructor's list, so the grid shows exactly the caller's list and reflects
	 * later changes to it.
	 */
	private ArrayList<String> _filePaths = new ArrayList<String>();
	private int imageWidth;
	
	public GridViewImageAdapter(Activity activity, ArrayList<String> filePaths, int imageWidth) {
		this._activity = activity;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
	}
	
	@Override
	public int getCount() {
		return this._filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return this._filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebImageView wImageView;
		
		if (convertView == null) {
			wImageView = new WebImageView(_activity);			
		} else {
			// The recycled view is cast straight to WebImageView, which relies on every cell in
			// this grid having been created by this method.
			wImageView = (WebImageView) convertView;
		}   
		// Even positions show the gray placeholder and odd positions the white one, giving
		// alternating cell backgrounds while images load.
		if (position % 2 == 0) {
			wImageView.setImageUrl(_filePaths.get(position), R.drawable.container_gray);
		} else {
			wImageView.setImageUrl(_filePaths.get(position), R.drawable.container_white);
		}
		wImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Each cell is made imageWidth by imageWidth, and CENTER_CROP fills that square by
		// cropping the image.
		wImageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
		
		// Click on a image/view to load the big picture
		wImageView.setOnClickListener(new OnImageClickListener(position));
		
		return wImageView;
	}
	/**
	 * Returns null if the asset cannot be opened or read, because the IOException is only printed.
	 */
	public static Bitmap decodeFile(String filePath, int WIDTH, int HIGHT) {
		Bitmap bitmap = null;
		try {
			InputStream f = MyApp.getContext().getAssets().open("images/" + filePath);
			
			// Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
	        // allocates no pixels.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(f, null, o);
	        // The bounds pass reads the stream to its end, so the image is opened again below.
	        f.close();
	        
	        // The new size we want to scale to
	        final int REQUIRED_WIDTH = WIDTH;
	        final int REQUIRED_HIGHT = HIGHT;
	        
	        // Find the correct scale value. It should be the power of 2.
	        int scale = 1;
	        // Doubles the scale while halving once more would still meet both sizes. For a
	        // 1000x800 image and a 200x200 request, scale goes 1 to 2 (500x400), then to 4
	        // (250x200), and stops, because 125 < 200.
	        while (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HIGHT)
	            scale *= 2;

	        // Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // inSampleSize makes the decoder keep one pixel in every scale pixels along each side,
	        // so a scale of 4 decodes at a quarter of the width and height.
	        o2.inSampleSize = scale;
			f = MyApp.getContext().getAssets().open("images/" + filePath);
			bitmap = BitmapFactory.decodeStream(f, null, o2);
			f.close();
			
			} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	class OnImageClickListener implements View.OnClickListener {
		
		/**
		 * The position is fixed when the listener is created, and getView attaches a new listener
		 * each time it binds, so a recycled cell always opens its current position.
		 */
		int _postion;
		
		// constructor
		public OnImageClickListener(int position){
			this._postion = position;
		}
		
		@Override
		public void onClick(View v) {
			// on selecting grid view image
			// launch full screen activity
			Intent i = new Intent(_activity, FullScreenViewActivity.class);
			// The tapped cell's index is passed under the key position.
			i.putExtra("position", _postion);
			_activity.startActivity(i);
		}	
		
	}

}
