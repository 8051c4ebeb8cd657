/*
 * Lists Merchant items in the shared row_item layout. Each row shows the merchant's name as its
 * title, hides the description, and loads the merchant's logo from its URL with a placeholder
 * drawable.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.server_models.Merchant;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class MerchantAdapter extends ArrayAdapter<Merchant> {
	/**
	 * Static, so the inflater is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<Merchant> _list;
	
	public MerchantAdapter(Activity context, List<Merchant> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			// Only inflated when no recycled row is given. All the fields below are set again for
			// recycled rows.
			view = _inflater.inflate(R.layout.row_item, null);
		}
		
		Merchant merchantItem = _list.get(position);
		
		TextView merchantTitle = (TextView) view.findViewById(R.id.row_item_title);
		merchantTitle.setText(merchantItem.getMerchantName());

		TextView description = (TextView) view.findViewById(R.id.row_item_desc);
		// The description is always hidden, leaving the title and the logo.
		description.setVisibility(View.GONE);
		
		WebImageView merchantImage = (WebImageView) view.findViewById(R.id.row_item_image);
		String imageUrl = merchantItem.getMerchantLogo();
		// Errors from loading the logo are printed and ignored, and the row is returned either
		// way.
		try {
			merchantImage.setImageUrl(imageUrl, R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
