/*
 * Searches merchants by free text and lists the matches sorted by name, opening
 * StoreDetailActivity for a tapped row. Each text change rebuilds mListMerchant from all
 * DataManager merchants and then replaces the adapter contents with it. This keeps list positions
 * and mListMerchant aligned for onItemClick. The no-data label shows whenever a search finds
 * nothing.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.view_adapters.MerchantAdapter;
import com.drasato.epoints.model.server_models.Merchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoresSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
	static final String LOG_TAG = StoresCategoryFragment.class.getSimpleName();

	ListView lst;
	MerchantAdapter merchantAdapter;
	EditText vSearchText;
	TextView txtNodata;
	/**
	 * Replaced on every text change; holds the shown rows in adapter order.
	 */
	ArrayList<Merchant> mListMerchant = new ArrayList<Merchant>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stores_search, container, false);
		return v ;
	}

	@Override
	public void onViewCreated(View v,Bundle savedInstanceState) {

		lst = (ListView)v.findViewById(R.id.lst);
		merchantAdapter = new MerchantAdapter(getActivity(), new ArrayList<Merchant>());
		lst.setAdapter(merchantAdapter);
		lst.setOnItemClickListener(this);
		txtNodata = (TextView)v.findViewById(R.id.no_data);
		vSearchText = (EditText)v.findViewById(R.id.txt_search);
		vSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {   }

			@Override
			public void afterTextChanged(Editable s) {

				// Match the query against merchant name and all branch addresses
				mListMerchant = new ArrayList<Merchant>();
				for (int i=0;i<DataManager.getInstance().getMerchants().size();i++) {
					// Name and every branch address joined with spaces, e.g. "Cafe Main St Mall Rd
					// ", so a query can match across the name and first address, as "cafe main"
					// does.
					String fullInfo = "";
					fullInfo+=DataManager.getInstance().getMerchants().get(i).getMerchantName()+" ";
					for (int j=0;j<DataManager.getInstance().getMerchants().get(i).getLocations().size();j++) {
						fullInfo += DataManager.getInstance().getMerchants().get(i).getLocations().get(j).getBranchAddress() +" ";
					}
					// Case-insensitive substring match of the whole query against that joined
					// text.
					if (fullInfo.toLowerCase().contains(s.toString().toLowerCase()))
					{
						mListMerchant.add(DataManager.getInstance().getMerchants().get(i));
					}
				}
				merchantAdapter.clear();

				Collections.sort(mListMerchant, new Comparator<Merchant>() {
					@Override
					public int compare(Merchant x, Merchant y) {
						// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
						return x.getMerchantName().compareTo(y.getMerchantName());
					}
				});
				// Adds the sorted list, so adapter rows follow the same order as mListMerchant.
				merchantAdapter.addAll(mListMerchant);
				merchantAdapter.notifyDataSetChanged();
				if (mListMerchant.size()>0) {
					txtNodata.setVisibility(View.GONE);
				}
				else {
					txtNodata.setVisibility(View.VISIBLE);
				}
			}
		});
		// The list starts empty and stays so until the user types.
		merchantAdapter.clear();
		merchantAdapter.notifyDataSetChanged();

	}
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id)
	{
		int mySelectedMerchantId = mListMerchant.get(position).getMerchantIdAsInteger();

		Intent i = new Intent(getActivity(), StoreDetailActivity.class);
		i.putExtra("MERCHANT_ID",mySelectedMerchantId );
		// Started through the activity, so the result goes to the host activity's onActivityResult
		// rather than this fragment's.
		getActivity().startActivityForResult(i, MainActivity.request_Code_stores);
	}

}
