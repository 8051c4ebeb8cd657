/*
 * Shows a table in a list with one row per inner list of strings. Each row's values go into up to
 * four text views named row_column_1 to row_column_4 in the row layout.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;

import java.util.List;

public class BalanceTableAdapter extends ArrayAdapter<List<String>> {
	/**
	 * Static, so all instances share one inflater, and each new adapter replaces it with its own
	 * activity's inflater.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<List<String>> _list;
	
	public BalanceTableAdapter(Activity context, List<List<String>> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			view = _inflater.inflate(R.layout.row_of_balance_table_data, null);
		}
		List<String> rowData = _list.get(position);
		
		// Only the first min(size, 4) values are shown. A row of six strings fills columns 1 to 4,
		// and a row of two fills only columns 1 and 2.
		for (int i = 0; i < rowData.size() && i < 4; i++) {
			// The column view is found by resource name, so index 0 resolves the id named
			// row_column_1.
			TextView columnView = (TextView) view.findViewById(MyApp.getContext().getResources().getIdentifier(
			        "row_column_" + (i + 1), "id",
			        MyApp.getContext().getPackageName()));
			columnView.setText(rowData.get(i));
			
			
		}
		
				
		return view;
	}
	
}
