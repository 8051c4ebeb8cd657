/*
 * Shows the locations of one category's merchants as pins on a Google map under a tab strip of
 * categories. The map view comes from TempVariableManager and is placed in this fragment's
 * container before setUpMapIfNeeded looks up the map fragment and installs its listeners.
 * onPageSelected records the chosen tab, shared with the category list through
 * TempVariableManager. Once the map has loaded, it redraws the pins and fits the camera around
 * them and the user's position; before that, the OnMapLoadedCallback replays the last selection.
 * Tapping a pin's info window opens StoreDetailActivity for the merchant stored in markersMap.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoresMapFragment extends Fragment implements ViewPager.OnPageChangeListener {
	final static String LOG_TAG = "StoresCategoryFragment";

	private GoogleMap mMap;
	private SupportMapFragment vMapFragment;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private LinearLayout vSupportMapFragmentContainer;
	private ArrayList<Merchant> mListMerhcants = new ArrayList<Merchant>();
	/**
	 * Marker id to merchant id, filled as pins are drawn, so an info window click can find its
	 * merchant.
	 */
	private HashMap<String, Integer> markersMap = new HashMap<String, Integer>();
	/**
	 * Last selected tab, kept so onMapLoaded can draw it.
	 */
	int currentPage = 0;
	/**
	 * Stays false until the map reports it has loaded; onPageSelected draws nothing while it is
	 * false.
	 */
	boolean isMapLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stores_map, container, false);        
		return v ;
	}

	@Override
	public void onViewCreated(View v,Bundle savedInstanceState) {
		vSupportMapFragmentContainer = (LinearLayout)v.findViewById(R.id.fragment_map_container);
		// Clears earlier children so a recreated view does not hold the map view twice.
		vSupportMapFragmentContainer.removeAllViews();
		vSupportMapFragmentContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentView(getActivity().getLayoutInflater(), (ViewGroup)v));
		// Runs after the map view is attached and before the tabs are set up, so the listeners
		// exist before onPageSelected first runs.
		setUpMapIfNeeded();
		
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new StoresPagerAdapter());

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setSelectedIndicatorColors(getActivity().getResources().getColor(R.color.ColorA));
        mSlidingTabLayout.setDividerColors(getActivity().getResources().getColor(R.color.ColorA));
        
        // Before the map has loaded, this only records the index; drawing waits for onMapLoaded.
        this.onPageSelected(TempVariableManager.getInstance().mSelectedCategoryTabIndex);
        mViewPager.setCurrentItem(TempVariableManager.getInstance().mSelectedCategoryTabIndex);
	}

	/**
	 * Does nothing once mMap is set. When getMap returns null, mMap stays null and the next call
	 * tries again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			vMapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
			mMap = vMapFragment.getMap();
			// getMap gives null while Google Play services are unavailable.
			if (mMap == null)
				return;

			mMap.clear();
			mMap.setMyLocationEnabled(true);

			mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getActivity().getLayoutInflater()));
			// Only markers drawn by onPageSelected are in markersMap; any other marker's info
			// window does nothing.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (markersMap.containsKey(marker.getId())) {
						Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
						intent.putExtra("MERCHANT_ID", markersMap.get(marker.getId()));
						startActivityForResult(intent, MainActivity.request_Code_stores);
					}
				}
			});

			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					isMapLoaded = true;
					// Draws the tab that was selected while the map was still loading.
					onPageSelected(currentPage);
				}
			});

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					// Example: a zoom of 18.5 is animated back to 17. This also limits how far the
					// bounds fit zooms in when all points coincide.
					float MAX_ZOOM = 17f;
					if (position.zoom > MAX_ZOOM) {
						mMap.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM));
					}
				}
			});
		}

	}
	
	class StoresPagerAdapter extends PagerAdapter {

		@Override
        public int getCount() {
            return DataManager.getInstance().getCategories().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return DataManager.getInstance().getCategories().get(position).getCategoryName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return null;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }
    }


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}




	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int index) {
		currentPage = index;
		// The index must be inside the category list, since the lookup runs even before the map
		// loads.
		int categoryID = DataManager.getInstance().getCategories().get(index).getCategoryId();
		TempVariableManager.getInstance().mSelectedCategoryTabIndex = index;

		if (isMapLoaded) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Removes the previous category's pins before drawing this one's.
			mMap.clear();
			for (int i=0;i<DataManager.getInstance().getMerchants().size();i++)
			{
				if (DataManager.getInstance().getMerchants().get(i).getCategoryId()==categoryID){
					Merchant merchant = DataManager.getInstance().getMerchants().get(i);
					mListMerhcants.add(merchant);
					List<Location> locs = DataManager.getInstance().getLocationBy(categoryID, merchant.getMerchantIdAsInteger());
					for (Location loc:locs)
					{
						// A location whose latitude or longitude does not parse as a number gets
						// no pin and is left out of the bounds.
						try {
							LatLng latLng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));
							Marker mapMarker = mMap.addMarker(new MarkerOptions().position(latLng).title(loc.getBranchAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
							markersMap.put(mapMarker.getId(), merchant.getMerchantIdAsInteger());
							builder.include(latLng);
						}
						catch (NumberFormatException e) {
							
						}
					}
				}	
			}

			// Includes the user's position when the map has one, so it stays in view with the
			// pins.
			android.location.Location myLoc = mMap.getMyLocation();
			if (myLoc != null) {
				builder.include(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
			}
			LatLngBounds bound;
			try {
				// build throws IllegalStateException when no point was included, such as a
				// category with no parseable location and no user fix; the catch then leaves the
				// camera where it was.
				bound = builder.build();
				if (isMapLoaded) {
					// 100 pixels of padding keep edge pins off the map border; newLatLngBounds
					// with padding needs a laid-out map, which the isMapLoaded gate ensures.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 100));
				}
			}
			catch (Exception e) {		}
		}
	}
}
