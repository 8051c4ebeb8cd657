/*
 * Shifts every position by one before delegating, and answers position 0 itself: the placeholder
 * layout in the closed spinner and a blank view in the drop-down. Data changes, ids and view types
 * come from the wrapped adapter, so a Spinner can use this wrapper without the wrapped adapter
 * being changed.
 */
package utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a SpinnerAdapter and puts a "nothing selected" row, inflated from the given layout, at
 * position 0. The wrapped items follow, shifted by one. Row 0 is not offered in the drop-down.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

	private SpinnerAdapter adapter;
	private int nothingSelectedLayout;
	private Context context;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// Inflated anew on each call; convertView is not reused for the placeholder.
			return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
		}
		// For example, spinner position 3 shows the wrapped adapter's item 2.
		return adapter.getView(position - 1, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// An empty row, so the placeholder cannot be picked from the list
			return new View(context);
		}
		return adapter.getDropDownView(position - 1, convertView, parent);
	}

	@Override
	public int getCount() {
		// An empty wrapped adapter still gives 1, the placeholder alone.
		return adapter.getCount() + 1;
	}

	/**
	 * Row 0 has no item, so a spinner showing it returns null from getSelectedItem.
	 */
	@Override
	public Object getItem(int position) {
		return position == 0 ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Position 0 reports id -1 instead of asking the wrapped adapter.
		return position == 0 ? -1 : adapter.getItemId(position - 1);
	}

	/**
	 * Row 0 is never recycled, so its view is never handed to the wrapped adapter.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		// No extra type is added, because the placeholder row uses IGNORE_ITEM_VIEW_TYPE, which is
		// not counted.
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers attach to the wrapped adapter, so its change notifications reach the spinner
		// directly.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because row 0 is disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}
}
