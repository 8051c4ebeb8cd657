/*
 * Fills the rows of a navigation menu with a title, an icon and, for three menu entries, a count
 * badge, and highlights the row at selectedItem. Each call to getView first resets the row to its
 * unselected, badge-hidden state and only then applies the badge and the highlight, so recycled
 * rows carry nothing over from the item they showed before.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.model.view_models.MenuItem;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
	private static LayoutInflater _inflater = null;

	private final Activity _context;

	private List<MenuItem> _list;

	/**
	 * Starts at 0, so the first row is highlighted until setSelected is called.
	 */
	private int selectedItem = 0;

	public MenuAdapter(Activity context, List<MenuItem> lst) {
		super(context, R.layout.row_menu, lst);

		_context = context;
		_list = lst;

		_inflater = _context.getLayoutInflater();
	}

	/**
	 * Only stores the index. The highlight moves the next time the list redraws its rows.
	 */
	public void setSelected(int postion) {
		selectedItem = postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (convertView == null) {
			view = _inflater.inflate(R.layout.row_menu, null);
		}

		MenuItem mnuItem = _list.get(position);
		Integer id = mnuItem.get_id();
		mnuItem.get_args();

		// The row view takes the menu item's own id in place of its layout id.
		view.setId(id);
		TextView tvTitle = (TextView) view.findViewById(R.id.text_name);
		ImageView im = (ImageView) view.findViewById(R.id.image);
		LinearLayout pnl_selected = (LinearLayout) view.findViewById(R.id.pnl_selected);

		tvTitle.setText(mnuItem.get_titleRes());
		im.setImageResource(mnuItem.get_imageRes());

		// These defaults are set on every bind because a recycled row may still show another row's
		// selected state.
		pnl_selected.setVisibility(View.INVISIBLE);
		tvTitle.setTextColor(_context.getResources().getColor(R.color.ColorC));

		// Badge (if any)
		View pnlBadge = view.findViewById(R.id.pnl_badge);
		TextView txtBadge = (TextView) view.findViewById(R.id.text_badge);

		// The badge is hidden by default. It is shown only for the collect, offers and deals
		// entries, and its text is the item's badge value.
		pnlBadge.setVisibility(View.GONE);

		if (mnuItem.get_titleRes() == R.string.txt_menu_collect) {
			pnlBadge.setVisibility(View.VISIBLE);
			txtBadge.setText("" + mnuItem.get_badge());
		}

		if (mnuItem.get_titleRes() == R.string.txt_menu_offers) {
			pnlBadge.setVisibility(View.VISIBLE);
			txtBadge.setText("" + mnuItem.get_badge());
		}

		if (mnuItem.get_titleRes() == R.string.txt_menu_deals) {
			pnlBadge.setVisibility(View.VISIBLE);
			txtBadge.setText("" + mnuItem.get_badge());
		}

		// Highlight selected item
		if (selectedItem == position) {
			pnl_selected.setVisibility(View.VISIBLE);
			tvTitle.setTextColor(_context.getResources().getColor(R.color.ColorB));
			im.setImageResource(mnuItem.get_imageResSelected());
		}

		return view;
	}

}
