/*
 * Lists merchant locations grouped by city and opens StoreDetailActivity for the tapped row's
 * merchant. onViewCreated builds the list once: it buckets location indices by city id, then walks
 * the buckets in key order. It drops a location that repeats the previous row's merchant in the
 * same city, and adds each kept row to both the adapter and groupedLocations.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.view_adapters.MerchantLocationGroupAdapter;
import com.drasato.epoints.model.server_models.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class StoresLocationFragment extends Fragment implements AdapterView.OnItemClickListener {
	static final String LOG_TAG = StoresCategoryFragment.class.getSimpleName();

	/**
	 * Same order as the adapter rows, so onItemClick can index it by list position.
	 */
	List<Location> groupedLocations;
	MerchantLocationGroupAdapter merchantLocationsAdapter;
	ListView lst;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stores_location, container, false);

		return v ;
	}

	@Override
	public void onViewCreated(View v,Bundle savedInstanceState) {
		lst = (ListView)v.findViewById(R.id.lst);
		merchantLocationsAdapter = new MerchantLocationGroupAdapter(getActivity(), new ArrayList<Location>());
		lst.setAdapter(merchantLocationsAdapter);
		lst.setOnItemClickListener(this);

		// Location indices grouped by city, sorted by city id
		SortedMap<String, List<Integer>> groupedLocationsIndices = new TreeMap<String, List<Integer>>();

		final List<Location> locations = DataManager.getInstance().getLocationBy(-1, -1);
		for (int i=0;i<locations.size();i++) {
			// The first location of a city creates its bucket; within a bucket indices keep their
			// original list order.
			if (groupedLocationsIndices.get(locations.get(i).getCityId()) == null) {
				groupedLocationsIndices.put(locations.get(i).getCityId(), new ArrayList<Integer>());
			}
			groupedLocationsIndices.get(locations.get(i).getCityId()).add(i);
		}

		merchantLocationsAdapter.clear();
		
		groupedLocations = new ArrayList<Location>();
		Location prevLoc = null;
		for (String cityId : groupedLocationsIndices.keySet()) {
			for (int i=0;i<groupedLocationsIndices.get(cityId).size();i++) {
				int index = groupedLocationsIndices.get(cityId).get(i);
				// Example: a city bucket holding indices [0,1,3] with merchants 5, 5, 7 yields
				// rows for 0 and 3. Only adjacent repeats are dropped, so merchants 5, 7, 5 yield
				// three rows.
				if (prevLoc == null || (prevLoc.getMerchantId() != locations.get(index).getMerchantId()) || (!prevLoc.getCityId().equalsIgnoreCase(locations.get(index).getCityId()))) {
					prevLoc = locations.get(index);
					merchantLocationsAdapter.add(prevLoc);
					groupedLocations.add(prevLoc);
				}
			}
		}
		merchantLocationsAdapter.notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id) {
		int mySelectedMerchantId = groupedLocations.get(position).getMerchantIdAsInteger();
		Intent i = new Intent(getActivity(), StoreDetailActivity.class);

		i.putExtra("MERCHANT_ID",mySelectedMerchantId );
		getActivity().startActivityForResult(i, MainActivity.request_Code_stores);
	}
}
