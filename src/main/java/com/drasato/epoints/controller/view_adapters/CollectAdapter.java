/*
 * Lists Collect items in the shared row_item layout. Each row shows the item's name as its title,
 * hides the description, and loads the item's image from a URL with the app logo as the
 * placeholder.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.server_models.Collect;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class CollectAdapter extends ArrayAdapter<Collect> {
	/**
	 * Static, so the inflater is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<Collect> _list;
	
	public CollectAdapter(Activity context, List<Collect> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled row is reused as is, so every field below is set again on each call to clear
		// the previous item's values.
		if (convertView == null) {
			view = _inflater.inflate(R.layout.row_item, null);
		}
		
		Collect collectItem = _list.get(position);
		
		TextView collectTitle = (TextView) view.findViewById(R.id.row_item_title);
		collectTitle.setText(collectItem.getCollectName());

		TextView description = (TextView) view.findViewById(R.id.row_item_desc);
		// The description line is always hidden, so rows show only a title and an image.
		description.setVisibility(View.GONE);
		
		WebImageView collectImage = (WebImageView) view.findViewById(R.id.row_item_image);
		String collectImageUrl = collectItem.getCollectImage();
		// A failure while setting the image is printed and ignored, so the row is still returned
		// with its title.
		try {
			collectImage.setImageUrl(collectImageUrl, R.drawable.logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
