/*
 * Shows a list of map markers inside a tab and frames the camera around them. onCreateView puts a
 * map layout from TempVariableManager into the tab's container, then setUpMapIfNeeded finds the
 * SupportMapFragment with id map and registers the callbacks. The marker list arrives in the
 * fragment arguments under LOCATIONS_LIST and is stored in onViewCreated. It is drawn by setUpMap
 * only when the map reports it has loaded. Any NullPointerException during map setup is shown to
 * the user as an error message.
 */
package com.drasato.epoints.controller.fragments.tabs;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import utils.MessageUtils;

public class MapFragment extends Fragment {

	/**
	 * Below is the reference to locations's array list.
	 */
	// Below is the key-name of "ArrayList<MarkerOptions> Arguments.
	public static final String LOCATIONS_LIST = "locations";
	/**
	 * setUpMap reads this field inside the map-loaded callback rather than when the callback is
	 * registered, so it uses whatever onViewCreated has stored by the time loading completes.
	 */
	ArrayList<MarkerOptions> lstMarkers;

	private View vLayout;

	private GoogleMap mMap;

	private LinearLayout vFragmentLayoutContainer;

	/**
	 * Maps each added marker's id to its index among the markers that were added without error.
	 */
	private HashMap<String,Integer> markersMap = new HashMap<String, Integer>();

	public GoogleMap getGoogleMap(){
		return mMap;
	}

	public MapFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If container is null return null
		if (container == null) {
			return null;
		}

		vLayout = inflater.inflate(R.layout.fragment_tab_map, container, false);
		vFragmentLayoutContainer = (LinearLayout) vLayout.findViewById(R.id.fragment_map_container);
		// The container is emptied first so that only one map view sits in it, since
		// TempVariableManager can hand back a view it inflated earlier.
		vFragmentLayoutContainer.removeAllViews();
		vFragmentLayoutContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentSecondView(getActivity().getLayoutInflater(), (ViewGroup) vLayout));

		// Must come after the map layout is added, because the lookup of R.id.map goes through the
		// activity's fragment manager.
		setUpMapIfNeeded();

		return vLayout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		// Markers passed in the arguments under LOCATIONS_LIST
		lstMarkers = this.getArguments().getParcelableArrayList(LOCATIONS_LIST);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/*************************************
	 * 
	 * 
	 * Handle Google Maps Part in Here
	 * 
	 * 
	 * 
	 *************************************/
	private void setUpMapIfNeeded() {
		// The guard means the adapter and listeners are registered once per fragment instance. A
		// failed attempt leaves mMap null or half set up.
		if (mMap == null) {
			try {
				// If the fragment is not found or getMap returns null, the next call throws
				// NullPointerException, which lands in the catch below.
				mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

				mMap.clear();

				mMap.setMyLocationEnabled(true);

				mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getActivity().getLayoutInflater()));
				
				// markers are placed once the map has loaded
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						setUpMap(lstMarkers);

					}
				});

				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					
					@Override
					public void onCameraChange(CameraPosition arg0) {
						// Caps zoom at 17. For example, zooming in to 18.5 makes the camera
						// animate back to 17.
						if (arg0.zoom > 17) {
							mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
						}
					}
				});
				
			} catch (NullPointerException ex) {
				MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), "MapFragment - " + ex.getMessage());
			}
		}
	}

	/**
	 * Redraws the given markers and moves the camera so they fit. The device's current location is
	 * included in the bounds when a fix exists.
	 */
	private void setUpMap(ArrayList<MarkerOptions> lstMarkerOptions) {

		if (mMap == null) {
			return;
		}

		// Clear map from all markers
		mMap.clear();
		
		// If google map isn't null let's create LatLngBounds.Builder
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// If list isn't null -> show markers
		int postion = 0;
		
		if (lstMarkerOptions != null) {
			for (MarkerOptions op : lstMarkerOptions) {
				try {
						// If adding a marker throws NumberFormatException, the loop skips the
						// index increment below. For example, with three options where the second
						// fails, the two added markers map to indexes 0 and 1.
						Marker marker = mMap.addMarker(op);					
						markersMap.put(marker.getId(), postion);
						builder.include(op.getPosition());
				} catch (NumberFormatException ex) {
					continue;
				}
				postion++;
			}
		}

		// Add current location
		Location loc = mMap.getMyLocation();
		if (loc != null)
			builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));

		// A padding of 10 pixels is kept around the bounds. When there are no markers and no
		// location fix, build throws and the camera is left where it was.
		try {
			// if there aren't any locations => IllegalStateException exception
			// thrown.
			LatLngBounds bounds = builder.build();

			// move maps camera to the built bounds of map
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

		} catch (IllegalStateException ex) {
		}
	}
}
