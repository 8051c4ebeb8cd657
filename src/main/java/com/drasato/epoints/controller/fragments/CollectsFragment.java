/*
 * Shows the collects held by DataManager as a list or as a map, switched by the compose button.
 * onCreateView starts one GetEcollectDetailsTask per collect, and onViewCreated then inserts a
 * shared map view, sets up the map and hooks swipe handling. When every task has ended,
 * onExecutorFinished fills the list and calls setUpMap; the map-loaded callback also calls it, and
 * it places markers only once the map has loaded. Tapping a list row or a marker's info window
 * opens CollectDetailActivity with that collect's index in the list.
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
import com.drasato.epoints.controller.activities.CollectDetailActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.tasks.GetEcollectDetailsTask;
import com.drasato.epoints.controller.view_adapters.CollectAdapter;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.model.server_models.Collect;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.HashMap;
import java.util.List;

import utils.MessageUtils;

public class CollectsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, TaskExecutorCallback {

	/**
	 * Host activity kept in onAttach; setUpMapIfNeeded uses its fragment manager to find the map
	 * fragment.
	 */
	private FragmentActivity mMyContext;
	private View vLayout;
	/**
	 * Taken from DataManager in onCreateView; its positions are the CollectIndex values passed to
	 * CollectDetailActivity.
	 */
	private List<Collect> mListCollect;
	private ListView vListView;
	private ImageButton vCompose;

	private GoogleMap mMap;

	private SupportMapFragment vMapFragment;

	/**
	 * Marker ID to the index of that marker's collect in mListCollect, read when an info window is
	 * tapped.
	 */
	private HashMap<String, Integer> markersMap = new HashMap<String, Integer>();

	/**
	 * True while the map is shown; the map starts hidden and the list visible.
	 */
	private boolean mIsMap = false;

	private LinearLayout vSupportMapFragmentContainer;

	/**
	 * Set by the map-loaded callback; setUpMap does nothing until it is true.
	 */
	boolean isMapLoaded = false;

	/**
	 * Same swipe threshold as handleTouch uses: more than 150 along x and less than 150 along y.
	 */
	static final int MIN_DISTANCE = 150;
	private float x1, x2;
	private float y1, y2;

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (container == null) {
			return null;
		} else {
			vLayout = inflater.inflate(R.layout.fragment_items_list, container, false);
			mListCollect = DataManager.getInstance().getCollects();
			// Detail fetching starts before the list view exists; the results are used in
			// onExecutorFinished, which needs vListView from onViewCreated.
			getAllDetails();
			view = vLayout;
		}
		return view;
	}

	private void getAllDetails() {
		TaskExecutor taskExecutor = new TaskExecutor(getActivity(), this);

		for (Collect collect : mListCollect) {
			// All detail tasks share one executor, so onExecutorFinished fires once for the whole
			// batch.
			GetEcollectDetailsTask getEcollectDetailsTask = new GetEcollectDetailsTask(DataManager.getInstance().getCard(), collect);
			taskExecutor.addTask(getEcollectDetailsTask);
		}
		taskExecutor.execute();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitleBar();
		vSupportMapFragmentContainer = (LinearLayout) vLayout.findViewById(R.id.fragment_map_container);
		// Clearing first means a recreated view holds one map view, not a stack of them.
		vSupportMapFragmentContainer.removeAllViews();
		vSupportMapFragmentContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentView(getActivity().getLayoutInflater(), (ViewGroup) view));

		// Runs after the map view is in place, because it looks up the map fragment by R.id.map.
		setUpMapIfNeeded();
		vListView = (ListView) vLayout.findViewById(R.id.lst_videos);
		vListView.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return handleTouch(v, event);
			}
		});
	}

	private void initTitleBar() {
		final ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
		vCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
		final TextView tvTitle = (TextView) vLayout.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.txt_menu_collect);
		btnList.setOnClickListener(this);
		vCompose.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id) {
		// Only rows from a CollectAdapter open details; the row position is the collect's index.
		if (adp != null && adp.getAdapter() instanceof CollectAdapter) {

			Intent intent = new Intent(getActivity(), CollectDetailActivity.class);
			intent.putExtra("CollectIndex", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_list:
			if (getActivity() instanceof MainActivity) {
				MainActivity mActivity = (MainActivity) getActivity();
				if (mActivity.getMenu().isMenuShowing()) {
					mActivity.getMenu().showContent();
				} else {
					mActivity.getMenu().showMenu();
				}
			}
			break;
		// The icon shows the view a tap switches to: map_icon while the list is visible, list_icon
		// while the map is.
		case R.id.btn_compose:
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

			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity, or it throws ClassCastException.
		mMyContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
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
			// Hidden so the screen opens on the list, matching mIsMap being false.
			vSupportMapFragmentContainer.setVisibility(View.GONE);

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {

					// Taps on info windows of markers missing from markersMap are ignored.
					if (markersMap.containsKey(marker.getId())) {
						Intent intent = new Intent(getActivity(), CollectDetailActivity.class);
						try {
							intent.putExtra("CollectIndex", markersMap.get(marker.getId()));
						} catch (Exception e) {
							intent.putExtra("CollectIndex", markersMap.get(0));
						}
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


			// Zoom is capped at 17: pinching to 19 animates back to 17, and the camera change that
			// follows stays within the cap.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					final float maxZoom = 17.0f;

					if (cameraPosition.zoom > maxZoom) {
						mMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
					}
				}
			});

			mIsMap = false;

		}
	}

	private void setUpMap() {

		if (isMapLoaded) {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int postion=0;
			for (Collect col : mListCollect) {
				for (Location loc : col.getLocations()) {
					try {
						// Coordinates arrive as strings; a location that fails to parse gets no
						// marker and is left out of the bounds.
						LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));
						Marker marker = mMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(loc.getBranchAddress())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
						// indexOf gives the first equal collect's index, the same index the list
						// rows use.
						markersMap.put(marker.getId(), mListCollect.indexOf(col));
						builder.include(latlng);
						postion++;
					} catch (NumberFormatException e) {
						// incorrect lon or lat
					}
				}
			}

			// The user's position is included when known, so the camera frames both the user and
			// the markers.
			android.location.Location loc = mMap.getMyLocation();
			if (loc != null) {
				builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
			}

			try {
				// build throws IllegalStateException when no point was included; the catch then
				// leaves the camera where it was.
				LatLngBounds bounds = builder.build();

				if (isMapLoaded) {
					// 100 px of padding keeps the outermost markers away from the map edges.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				}
			}catch (Exception e){
				//pass
			}
		}

	}

	@Override
	public void onExecutorFinished() {
		// The adapter and click listener are set only after every detail task has finished, so
		// until then the list stays empty and does not respond to clicks. Once the user has left
		// this screen there is no list left to fill.
		if (!isAdded())
			return;
		vListView.setAdapter(new CollectAdapter(getActivity(), mListCollect));
		vListView.setOnItemClickListener(this);
		// Without a map, for instance when getMap returned null, no markers are placed.
		if (mMap != null) {
			setUpMap();
		}
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {

	}

	@Override
	public void onExecutorError(TaskResult result) {
		// A failure that arrives after the user has left this screen is not shown.
		if (isAdded())
			MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), result.getErrorDesc());
	}

	private boolean handleTouch(View v, MotionEvent event) {

		/*
		 * The ‘ACTION_DOWN’ means
		 * that the user has touch the screen and hasn't removed his hand yet.
		 */
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/*
			 * We want to know where user
			 * touch the screen , this ‘where’ we call it x1 and y1.
			 */
			x1 = event.getX();
			y1 = event.getY();
			// The list is made non-clickable at the start of every gesture.
			v.setClickable(false);
			return true;
		}

		/*
		 * When the user remove his finger
		 * from the screen the ACTION_UP is fired.
		 */
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			/*
			 * We want to know where are the x2,y2 position when
			 * the user runs his finger across the screen.
			 * */
			x2 = event.getX();
			y2 = event.getY();

			/*
			 * We calculate the delta of x and y
			 */
			float deltaX = x2 - x1;
			float deltaY = y2 - y1;

			/*
			 * We are comparing here if there is a major movement
			 * on x axis or y axis
			 */
			if (Math.abs(deltaX) > MIN_DISTANCE
				  && Math.abs(deltaY) < MIN_DISTANCE) {

				// a left-to-right swipe opens the menu
				if (x2 > x1) {
					// Example: down at x=50, up at x=260 with y moving 30 gives deltaX 210 and
					// deltaY 30, so the menu opens.
					MainActivity.getMainActivity().getMenu().showMenu(true);
				}
			} else {
				// A tap or mostly vertical gesture closes an open menu; with the menu closed the
				// event is not consumed.
				if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
					MainActivity.getMainActivity().getMenu().showContent();
				} else {
					return false;
				}
			}
			return true;
		}

		return false;
	}

}
