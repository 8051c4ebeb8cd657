/*
 * Shows a two-column table in which row 0 is the heading row and every cell can be tapped. Each
 * cell is tagged with its row and column. When tapped, the tag is read back and the heading row is
 * checked: a column 1 data cell under a telephone heading opens the dialer, and a column 0 data
 * cell under an address heading opens FullScreenMapActivity. The map request uses the row's third
 * value, which is never displayed, as the merchant id, so address rows need at least three values.
 * Both intents are started from MyApp's current activity.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.activities.FullScreenMapActivity;

import java.util.List;

public class TableAdapter extends ArrayAdapter<List<String>> {
	/**
	 * Static, so the inflater is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater _inflater = null;
	
	private final Activity _context;
	private List<List<String>> _list;
	
	public TableAdapter(Activity context, List<List<String>> lst) {
		super(context, R.layout.row_item, lst);
		
		this._context = context;
		this._list = lst;

		_inflater = this._context.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (convertView == null) {
			view = _inflater.inflate(R.layout.row_of_table_data, null);
		}
		List<String> rowData = _list.get(position);
		
		// At most two values per row are shown. A third value, if present, stays hidden and is
		// used only by the address click.
		for (int i = 0; i < rowData.size() && i < 2; i++) {
			TextView itemValue = (TextView) view.findViewById(MyApp.getContext().getResources().getIdentifier(
			        "row_column_" + (i + 1), "id",
			        MyApp.getContext().getPackageName()));
			
			itemValue.setText(rowData.get(i));
			
			Log.d("EMP_APP", "rowData: " + rowData.get(i));
			
			// The tag encodes row and column as "row_column", for example "3_1", and is set again
			// on each bind so a recycled cell reports its current position.
			itemValue.setTag(position + "_" + i);
			
			// The heading row uses ColorA and every data row uses ColorE. Both are set each time
			// because cells are recycled.
			if (position == 0) {
				itemValue.setTextColor(_context.getResources().getColor(R.color.ColorA));
			}
			else {
				itemValue.setTextColor(_context.getResources().getColor(R.color.ColorE));
			}
			
			itemValue.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// get the row and column from the view's tag
	            	int position = Integer.parseInt(v.getTag().toString().split("_")[0]);
	            	// Splitting the tag "3_1" on the underscore gives row 3 and column 1.
	            	int clickedColumnIndex = Integer.parseInt(v.getTag().toString().split("_")[1]);
	            	
	            	// first row of the table contains the title
	            	
	            	String telephoneTitle = MyApp.getContext().getResources().getString(R.string.telephone);
	            	
	            	// Make a check to see if this is a telephone link
	            	if (position != 0 && clickedColumnIndex == 1 && _list.get(0).get(1).equalsIgnoreCase(telephoneTitle)) {
	            		// This is telephone link. Dial!
	            		performDial(_list.get(position).get(1));
	            	} else {
	            		// Reached only when the telephone test fails. Like that test, it skips row
	            		// 0 and matches the heading text without regard to case.
	            		String addressTitle = MyApp.getContext().getResources().getString(R.string.address);
	            		
	            		// Make a check to see if this is an address link
		            	if (position != 0 && clickedColumnIndex == 0 && _list.get(0).get(0).equalsIgnoreCase(addressTitle)) {
		            		// This is an address link. Show the map!
		            		showBranchMap(_list.get(position).get(0), _list.get(position).get(2));
		            		
		            		Log.d("EMP_APP", "Show Map: " + _list.get(position).get(0) + ", " + _list.get(position).get(2) );
		            		
		            	}
	            		
	            	}
				}
			});
		}
		
				
		return view;
	}
	
	/** Dialer */
    private void performDial(String numberString) {
    	// An empty number does nothing. Otherwise ACTION_DIAL opens the dialer with a tel: URI, so
    	// the number is filled in but not called.
    	if (!numberString.equals("")) {
    		Uri number = Uri.parse("tel:"+ numberString);
		    
		    Intent dial = new Intent(Intent.ACTION_DIAL, number);
		    
		    // Started from the app's current activity rather than the adapter's own activity.
		    MyApp.getApp().getCurrentActivity().startActivity(dial);
    	}
    }
	
    /** Map */
    private void showMap(String merchantID, String locationIndex) {
    	Intent intent = new Intent(_context, FullScreenMapActivity.class);
    	// The merchant id and location index are passed as string extras under the keys merchantid
    	// and index.
    	intent.putExtra("merchantid", merchantID);
    	intent.putExtra("index", locationIndex);
    	MyApp.getApp().getCurrentActivity().startActivity(intent);
    }
    
    private void showBranchMap(String branchAddress, String merchantID) {
    	Intent intent = new Intent(_context, FullScreenMapActivity.class);
    	// Sends the merchant id and the branch address as string extras under the keys merchantid
    	// and branchAddress.
    	intent.putExtra("merchantid", merchantID);
    	intent.putExtra("branchAddress", branchAddress);
    	MyApp.getApp().getCurrentActivity().startActivity(intent);
    }
    
}
