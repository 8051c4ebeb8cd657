/*
 * Lists merchant locations, showing for each the name and logo of the merchant it belongs to, with
 * a city heading above the first row of each run of rows that share a city. The heading is shown
 * at position 0 and wherever a row's city id differs from the row before it. For rows with cities
 * A, A, B, A, headings appear at positions 0, 2 and 3, so each city gets a single heading only
 * when the list is ordered by city.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.server_models.City;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class MerchantLocationGroupAdapter extends ArrayAdapter<Location> {
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<Location> _list;
	
	public MerchantLocationGroupAdapter(Activity context, List<Location> list) {
		super(context, R.layout.row_item_grouped, list);
		
		this._context = context;
		this._list = list;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			view = _inflater.inflate(R.layout.row_item_grouped, null);
		}
		
		Location locationItem = _list.get(position);
		// The merchant is looked up by the location's merchant id turned into a string, and its
		// name and logo fill the row.
		Merchant merchantItem = Merchant.getMerchantById("" + locationItem.getMerchantId());
		
		LinearLayout groupWrapper = (LinearLayout) view.findViewById(R.id.group_title_wrapper);
		TextView groupTitle = (TextView) view.findViewById(R.id.txt_group_name);

		TextView merchantTitle = (TextView) view.findViewById(R.id.row_item_title);
		merchantTitle.setText(merchantItem.getMerchantName());
		
		WebImageView merchantImage = (WebImageView) view.findViewById(R.id.row_item_image);
		String imageUrl = merchantItem.getMerchantLogo();
		try {
			// Logo loading errors are printed and ignored so the rest of the row is still bound.
			merchantImage.setImageUrl(imageUrl, R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Grouping logic
		groupWrapper.setVisibility(View.GONE);
		
		// The heading text is set on every row, even when the heading stays hidden.
		groupTitle.setText(City.getCityNameById(locationItem.getCityId()));
		
		if (position == 0) {
			// First item, should always display
			groupWrapper.setVisibility(View.VISIBLE);
		} else {
			// This is not the first item. Compare to previous to see the difference
			String prevCityId = _list.get(position - 1).getCityId();
			
			// City ids are compared without regard to case, so ids that differ only in letter case
			// count as the same group.
			if (!locationItem.getCityId().equalsIgnoreCase(prevCityId)) {
				// Different. Ok to display delimiter
				groupWrapper.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}
	
}
