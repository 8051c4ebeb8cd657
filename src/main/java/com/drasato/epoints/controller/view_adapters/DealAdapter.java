/*
 * Lists Deal items in the shared row_item layout. Each row shows the deal's name as its title,
 * hides the description, and loads the deal's logo from its URL with a placeholder drawable.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.server_models.Deal;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class DealAdapter extends ArrayAdapter<Deal> {
	/**
	 * Static, so the inflater is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<Deal> _list;
	
	public DealAdapter(Activity context, List<Deal> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			// Only inflated when no recycled row is passed in. Recycled rows have their title,
			// visibility and image set again below.
			view = _inflater.inflate(R.layout.row_item, null);
		}
		
		Deal dealItem = _list.get(position);
		
		TextView dealTitle = (TextView) view.findViewById(R.id.row_item_title);
		dealTitle.setText(dealItem.getDealName());

		TextView description = (TextView) view.findViewById(R.id.row_item_desc);
		description.setVisibility(View.GONE);

		WebImageView dealImage = (WebImageView) view.findViewById(R.id.row_item_image);
		String dealImageUrl = dealItem.getDealLogo();
		try {
			// Any exception from loading the logo is printed and swallowed, so a bad URL never
			// stops the row from being returned.
			dealImage.setImageUrl(dealImageUrl, R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
