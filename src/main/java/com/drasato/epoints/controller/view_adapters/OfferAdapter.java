/*
 * Lists Offer items in the shared row_item layout. Each row shows the offer's name as its title,
 * hides the description, and loads the offer's image from its URL with a placeholder drawable.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.server_models.Offer;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class OfferAdapter extends ArrayAdapter<Offer> {
	/**
	 * Static, so the inflater is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<Offer> _list;
	
	public OfferAdapter(Activity context, List<Offer> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			// Only inflated when no recycled row is passed in. The title, description visibility
			// and image are set again for recycled rows.
			view = _inflater.inflate(R.layout.row_item, null);
		}
		
		Offer offerItem = _list.get(position);
		
		TextView offerTitle = (TextView) view.findViewById(R.id.row_item_title);
		offerTitle.setText(offerItem.getOfferName());

		TextView description = (TextView) view.findViewById(R.id.row_item_desc);
		description.setVisibility(View.GONE);
		
		WebImageView offerImage = (WebImageView) view.findViewById(R.id.row_item_image);
		String offerImageUrl = offerItem.getOfferImage();
		try {
			// Exceptions from loading the image are printed and swallowed, so the row is returned
			// even if the URL is bad.
			offerImage.setImageUrl(offerImageUrl, R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
