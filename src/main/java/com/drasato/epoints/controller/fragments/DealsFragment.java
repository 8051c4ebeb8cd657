/*
 * Shows the deals held by DataManager as a list and, on a button press, as pins on a Google map.
 * onCreateView loads the deals and starts one details task per deal on a TaskExecutor, which
 * reports back through the callback methods below. onViewCreated then wires the title bar, puts
 * the shared map view into its container, prepares the map and fills the list. Pins are drawn only
 * after the map's loaded callback sets isMapLoaded. Tapping a list row or a pin's info window
 * opens DealDetailActivity with the deal's index in the list as "DealIndex". Swipes on the list
 * open or close the side menu of MainActivity.
 */
package com.drasato.epoints.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.drasato.epoints.controller.activities.DealDetailActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.tasks.GetEdealDetailsTask;
import com.drasato.epoints.controller.view_adapters.DealAdapter;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.model.server_models.Deal;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.HashMap;
import java.util.List;

import utils.MessageUtils;

public class DealsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, TaskExecutorCallback {
	private List<Deal> mListDeal;
	private ListView vListView;
	private View vLayout;
	private ImageButton vCompose;
	private GoogleMap mMap;
	private FragmentActivity mMyContext;
	/**
	 * Maps a marker id to the index of its deal in mListDeal; every marker of one deal shares that
	 * index.
	 */
	private HashMap<String, Integer> markersMap = new HashMap<String, Integer>();
	private SupportMapFragment vMapFragment;
	/**
	 * True while the map container is visible instead of the list; onClick toggles it and
	 * setUpMapIfNeeded resets it to false when it hides the map.
	 */
	private boolean mIsMap = false;
	/**
	 * Set only by the map's loaded callback; setUpMap does nothing until it is true.
	 */
	boolean isMapLoaded = false;
	private LinearLayout vSupportMapFragmentContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A null container means there is no parent to hold the view, so nothing is inflated and
		// no detail tasks are started.
		if (container == null) {
			return null;
		}
		vLayout = inflater.inflate(R.layout.fragment_items_list, container, false);
		mListDeal = DataManager.getInstance().getDeals();

		getAllDetails();

		return vLayout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitleBar();

		vSupportMapFragmentContainer = (LinearLayout) vLayout.findViewById(R.id.fragment_map_container);
		vSupportMapFragmentContainer.removeAllViews();
		// The container is cleared before the map view is added so that a second onViewCreated
		// does not stack copies of it.
		vSupportMapFragmentContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentView(getActivity().getLayoutInflater(), (ViewGroup) view));

		// This must run after vSupportMapFragmentContainer is assigned, because setUpMapIfNeeded
		// hides that container.
		setUpMapIfNeeded();

		vListView = (ListView) vLayout.findViewById(R.id.lst_videos);
		vListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);

			}
		});

		vListView.setAdapter(new DealAdapter(getActivity(), mListDeal));
		vListView.setOnItemClickListener(this);

		if (mMap != null) {
			setUpMap();
		}
	}

	private void getAllDetails() {

		TaskExecutor taskExecutor = new TaskExecutor(getActivity(), this);

		// All tasks share one executor and run together from the execute call below; with no
		// deals, execute runs with no tasks.
		for (Deal deal : mListDeal) {
			GetEdealDetailsTask getEdealDetailsTask = new GetEdealDetailsTask(DataManager.getInstance().getCard(), deal);
			taskExecutor.addTask(getEdealDetailsTask);
		}
		taskExecutor.execute();
	}

	private void initTitleBar() {

		ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
		vCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
		((TextView) vLayout.findViewById(R.id.tv_title)).setText(R.string.txt_menu_deals);
		btnList.setOnClickListener(this);
		vCompose.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id) {

		// The row position is also the deal's index in mListDeal, since the adapter was built from
		// that list.
		if (adp != null && adp.getAdapter() instanceof DealAdapter) {

			Intent intent = new Intent(getActivity(), DealDetailActivity.class);
			intent.putExtra("DealIndex", position);
			startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		// Opens or closes the side menu, but only when the host is MainActivity.
		if (v.getId() == R.id.btn_list) {
			if (getActivity() instanceof MainActivity) {
				MainActivity mActivity = (MainActivity) getActivity();
				if (mActivity.getMenu().isMenuShowing()) {
					mActivity.getMenu().showContent();
				} else {
					mActivity.getMenu().showMenu();
				}
			}
		}

		if (v.getId() == R.id.btn_compose) {

			// The icon shows the view that the next press will switch to.
			if (mIsMap) {

				vListView.setVisibility(View.VISIBLE);
				vSupportMapFragmentContainer.setVisibility(View.GONE);
				vCompose.setImageResource(R.drawable.map_icon);
				mIsMap = false;

			} else {
				vListView.setVisibility(View.GONE);
				vSupportMapFragmentContainer.setVisibility(View.VISIBLE);
				vCompose.setImageResource(R.drawable.list_icon);
				mIsMap = true;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast runs before the super call, so a host that is not a FragmentActivity fails
		// here; the stored context is later used to look up the map fragment.
		mMyContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			vMapFragment = (SupportMapFragment) mMyContext.getSupportFragmentManager().findFragmentById(R.id.map);

			// Try to obtain the map from the SupportMapFragment.
			mMap = vMapFragment.getMap();
			// getMap gives null while Google Play services are unavailable; the list still works.
			if (mMap == null)
				return;

			mMap.clear();

			mMap.setMyLocationEnabled(true);
			mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getActivity().getLayoutInflater()));

			// The map starts hidden behind the list, which matches mIsMap being set to false
			// below.
			vSupportMapFragmentContainer.setVisibility(View.GONE);
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (markersMap.containsKey(marker.getId())) {
						Intent intent = new Intent(getActivity(), DealDetailActivity.class);
						intent.putExtra("DealIndex", markersMap.get(marker.getId()));
						startActivity(intent);
					}
				}
			});

			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					isMapLoaded = true;
					setUpMap();
				}
			});

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

					// Caps the zoom at 17: a move that ends above it, for example fitting bounds
					// around a single pin, animates back to 17.
					if (cameraPosition.zoom > 17) {
						mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
					}
				}
			});
			mIsMap = false;
		}
	}

	private void setUpMap() {

		if (isMapLoaded) {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// index of the deal in mListDeal, shared by all markers of that deal
			int postion = 0;

			for (Deal deal : mListDeal) {
				for (Location loc : deal.getLocations()) {

					// A location whose latitude or longitude does not parse as a double gets no
					// marker and is left out of the bounds.
					try {
						LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));
						Marker marker = mMap.addMarker(new MarkerOptions().position(latlng).title(loc.getBranchAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
						markersMap.put(marker.getId(), postion);
						builder.include(latlng);
					} catch (NumberFormatException e) {

					}
				}
				// The index advances once per deal, not per location: a deal 0 with two branches
				// and a deal 1 with one branch give marker indices 0, 0 and 1.
				postion++;
			}

			// The user's own position, when known, is added so the camera frames it together with
			// the pins.
			android.location.Location loc = mMap.getMyLocation();

			if (loc != null) {
				builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
			}

			// build throws when no point was included, for example with no parsable locations and
			// no location fix; the catch then leaves the camera where it is. Otherwise the camera
			// fits all points with 100 pixels of padding.
			try {
				LatLngBounds bounds = builder.build();

				if (isMapLoaded) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onExecutorFinished() {

	}

	@Override
	public void onExecutorError(TaskResult taskResult) {
		// A failure that arrives after the user has left this screen is not shown.
		if (isAdded())
			MessageUtils.showMessage(DealsFragment.this.getActivity(), getResources().getString(R.string.error_app), taskResult.getErrorDesc());
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

	}

	@Override
	public void onExecutorProgress(TaskExecutor executor, TaskResult taskResult) {

	}

	/**
	 * x1 and y1 hold where the finger went down, x2 and y2 where it was lifted.
	 */
	private float x1, x2, y1, y2; // slide

	/**
	 * The distance in pixels a finger must travel sideways for a swipe to count.
	 */
	static final int MIN_DISTANCE = 150;

	private boolean handleTouch(View v, MotionEvent event) {

		// The down event is always consumed so that the matching up event can be compared with it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();

			float deltaX = x2 - x1;
			float deltaY = y2 - y1;

			// A swipe needs more than 150 horizontal and less than 150 vertical travel; from x 20
			// to x 200 gives 180, and because it moves right the menu opens. A leftward swipe is
			// consumed with no action. Any other gesture closes the menu if it is open, and
			// otherwise is left to the list.
			if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {

				if (x2 > x1) {
					MainActivity.getMainActivity().getMenu().showMenu(true);
				}

			} else if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
				MainActivity.getMainActivity().getMenu().showContent();
			} else {
				return false;
			}

			return true;
		}

		return false;
	}

}
