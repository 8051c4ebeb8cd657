/*
 * Shows merchant branch locations on a full-screen map. Branches come from DataManager by the
 * merchantid extra plus either a branchAddress extra, which selects every branch with that address
 * ignoring case, or an index extra, which selects one branch by position; both numbers arrive as
 * strings and are parsed. If no marker results, or a selected branch's coordinates fail to parse,
 * the activity finishes. Otherwise it inserts the map view from TempVariableManager and sets up
 * the GoogleMap, which places the markers and fits the camera once the map has loaded.
 */
package com.drasato.epoints.controller.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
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
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.model.server_models.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.MessageUtils;

public class FullScreenMapActivity extends FragmentActivity {
	private LinearLayout vFragmentLayoutContainer;
	ArrayList<MarkerOptions> lstMarkers;
	private GoogleMap mMap;
	/**
	 * Maps each added marker's id to its position in the marker list, counted in setUpMap.
	 */
	private HashMap<String, Integer> markersMap = new HashMap<String, Integer>();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_map);
		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// branchAddress is checked first, so an intent holding both branchAddress and index uses
		// the address.
		if (getIntent().hasExtra("merchantid")
				&& getIntent().hasExtra("branchAddress")) {
			int merchantid = Integer.parseInt(getIntent().getStringExtra(
					"merchantid"));
			String branchAddress = getIntent().getStringExtra("branchAddress");

			// A merchantid of 0 builds no markers, so the activity finishes below.
			if (merchantid != 0) {
				List<Location> locations = DataManager.getInstance()
						.getLocationBy(-1, merchantid);
				if (locations.size() > 0) {
					lstMarkers = new ArrayList<>();
					for (Location loc : locations) {
						if (loc.getBranchAddress().equalsIgnoreCase(
								branchAddress)) {
							try {
								LatLng latlng = new LatLng(
										Double.parseDouble(loc.getLatitude()),
										Double.parseDouble(loc.getLongitude()));
								MarkerOptions mo = new MarkerOptions()
										.position(latlng)
										.title(loc.getBranchAddress())
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.map_pin));
								lstMarkers.add(mo);
							} catch (Exception e) {
								finish();
								return;
							}
						}
					}
				}
			}
		} else if (getIntent().hasExtra("merchantid")
				&& getIntent().hasExtra("index")) {
			int merchantid = Integer.parseInt(getIntent().getStringExtra(
					"merchantid"));
			int index = Integer
					.parseInt(getIntent().getStringExtra("index"));
			if (merchantid != 0) {
				List<Location> locations = DataManager.getInstance()
						.getLocationBy(-1, merchantid);
				if (locations.size() > 0) {
					// An index past the end leaves lstMarkers null, which finishes the activity
					// below.
					if (index < locations.size()) {
						lstMarkers = new ArrayList<>();
						Location loc = locations.get(index);
						try {
							LatLng latlng = new LatLng(Double.parseDouble(loc
									.getLatitude()), Double.parseDouble(loc
									.getLongitude()));
							MarkerOptions mo = new MarkerOptions()
									.position(latlng)
									.title(loc.getBranchAddress())
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.map_pin));
							lstMarkers.add(mo);
						} catch (NumberFormatException ex) {
							finish();
							return;
						}
					}
				}
			}
		}
		// lstMarkers is null when no branch list was built and empty when branches existed but
		// none matched the address; both cases close the screen.
		if (lstMarkers != null && lstMarkers.size() > 0) {
			vFragmentLayoutContainer = (LinearLayout) findViewById(R.id.fragment_map_container);
			vFragmentLayoutContainer.removeAllViews();
			vFragmentLayoutContainer.addView(TempVariableManager.getInstance()
					.getSupportMapFragmentView(getLayoutInflater(),
							vFragmentLayoutContainer));
			setUpMapIfNeeded();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			try {
				// A missing fragment or null map raises NullPointerException in this block, which
				// is caught below and shown as an error message.
				mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				mMap.clear();
				mMap.setMyLocationEnabled(true);
				mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(
						this.getLayoutInflater()));
				// Markers and the camera fit wait for the map to load, because moving the camera
				// to a LatLngBounds before the map has its layout size throws
				// IllegalStateException.
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						setUpMap(lstMarkers);
					}
				});
				// keep the zoom level from going past 17
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						// Fitting bounds around a single marker can zoom in past 17; this animates
						// back to 17.
						if (position.zoom > 17) {
							mMap.animateCamera(
									CameraUpdateFactory.zoomTo(17));
						}
					}
				});
			} catch (NullPointerException ex) {
				MessageUtils.showMessage(this, getResources().getString(R.string.error_app), "MapFragment - "
						+ ex.getMessage());
			}
		}
	}

	private void setUpMap(ArrayList<MarkerOptions> lstMarkerOptions) {
		if (mMap != null) {
			// Clearing first keeps markers from being added twice if this runs again.
			mMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int postion = 0;
			if (lstMarkerOptions != null) {
				for (MarkerOptions op : lstMarkerOptions) {
					try {
						Marker marker = mMap.addMarker(op);
						// The position counts only markers actually added, starting at 0.
						markersMap.put(marker.getId(), postion);
						builder.include(op.getPosition());
						postion++;
					} catch (NumberFormatException ex) {
					}
				}
			}
			// getMyLocation is null until a location fix is known; when present, the user's
			// position is included so both it and the branches fit on screen.
			android.location.Location loc = mMap.getMyLocation();
			if (loc != null)
				builder.include(new LatLng(loc.getLatitude(), loc
						.getLongitude()));
			// build() throws IllegalStateException when no point was included, and the camera is
			// then left where it was; 10 is the padding in pixels around the bounds.
			try {
				LatLngBounds bounds = builder.build();
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						10));
			} catch (IllegalStateException e) {
			}
		}
	}

}
