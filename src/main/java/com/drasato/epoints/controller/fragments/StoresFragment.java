/*
 * Shows store listings in a child frame as one of four views: by category, by location, on a map,
 * or search results. A StoresState value picks the view, and the title-bar and bottom buttons
 * toggle it. onClick resets the button labels, changes the state, then calls switchFragments.
 * switchFragments removes the child currently present and adds the fragment for the state, reusing
 * one found by its tag. On detach, reflection clears the child fragment manager.
 */
package com.drasato.epoints.controller.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.fragments.stores.StoresCategoryFragment;
import com.drasato.epoints.controller.fragments.stores.StoresLocationFragment;
import com.drasato.epoints.controller.fragments.stores.StoresMapFragment;
import com.drasato.epoints.controller.fragments.stores.StoresSearchFragment;

import java.lang.reflect.Field;

public class StoresFragment extends Fragment implements View.OnClickListener {

	View vw_layout;
	View btn_wrapper;
	Button btnMap, btnSort;
	ImageButton btnSearch;
	TextView txtViewTitle;
	public enum StoresState {
		CATEGORY, LOCATION, MAP, SEARCH
	}

	/**
	 * Starts at CATEGORY, so the first onCreateView shows the category list.
	 */
	private StoresState state = StoresState.CATEGORY;
	/**
	 * Each tag names the child both for findFragmentByTag and for add, and is also passed as the
	 * child's ITEM_DETAILS argument.
	 */
	final String STORES_CATEGORY_TAG = "stores_sorted_by_category";
	final String STORES_LOCATION_TAG = "stores_sorted_by_location";
	final String STORES_MAP_TAG = "stores_map";
	final String STORES_SEARCH_TAG = "stores_search";

	FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		vw_layout = inflater.inflate(R.layout.fragment_stores, container,
				false);
		// A child manager nests the store fragments inside this fragment. It and txtViewTitle must
		// be set before switchFragments runs.
		fm = getChildFragmentManager();
		initTitleBar();
		btn_wrapper = vw_layout.findViewById(R.id.btns_holder);
		btnSort = (Button) vw_layout.findViewById(R.id.btn_sort);
		btnMap = (Button) vw_layout.findViewById(R.id.btn_map);

		txtViewTitle = (TextView) vw_layout.findViewById(R.id.tv_title);

		btnSort.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		switchFragments();
		return vw_layout;
	}

	private void initTitleBar() {

		ImageButton btnList = (ImageButton) vw_layout.findViewById(
				R.id.btn_list);
		btnSearch = (ImageButton) vw_layout
				.findViewById(R.id.btn_compose);

		btnList.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if ((v.getId() == R.id.btn_list)
				&& (getActivity() instanceof MainActivity)) {

			MainActivity mActivity = (MainActivity) getActivity();

			if (mActivity.getMenu().isMenuShowing())
				mActivity.getMenu().showContent();
			else
				mActivity.getMenu().showMenu();
			// The side-menu button leaves the shown view and its controls as they are.
			return;
		}
		// Every other click first resets the controls to the list defaults; the branches below
		// change only what the new state needs. For example, leaving MAP restores the sort button
		// with no extra code.
		btnSearch.setImageResource(R.drawable.search_icon);
		btn_wrapper.setVisibility(View.VISIBLE);
		btnSort.setVisibility(View.VISIBLE);
		btnMap.setText(R.string.stores_Show_On_Map);
		btnSort.setText(R.string.stores_sort_by_location);
		if (v.getId() == R.id.btn_compose) {

			// Search toggles: entering it hides the map/sort row and shows a cancel icon, and a
			// second press returns to CATEGORY.
			if (state != StoresState.SEARCH) {
				state = StoresState.SEARCH;
				btnSearch.setImageResource(R.drawable.cancel_icon);
				btn_wrapper.setVisibility(View.GONE);

			} else
				state = StoresState.CATEGORY;
		}
		if (v.getId() == R.id.btn_map) {
			
			// The map button toggles between MAP and CATEGORY, hiding the sort button while the
			// map shows.
			if (state != StoresState.MAP) {
				state = StoresState.MAP;
				btnMap.setText(R.string.stores_back_to_list);
				btnSort.setVisibility(View.GONE);
			} else {
				state = StoresState.CATEGORY;

			}
			
		}
		if (v.getId() == R.id.btn_sort) {
			// Only CATEGORY goes to LOCATION; LOCATION, or any other state, goes back to CATEGORY.
			if (state == StoresState.CATEGORY) {
				state = StoresState.LOCATION;
				btnSort.setText(R.string.stores_sort_by_category);
			} else {
				state = StoresState.CATEGORY;
				btnSort.setText(R.string.stores_sort_by_location);
			}
		}
		switchFragments();
	}

	private void switchFragments() {
		Fragment newFragment = null;
		Fragment oldFragment = null;
		String tag = "";
		// The title is reset on every switch; SEARCH replaces it only when a new search fragment
		// is built.
		txtViewTitle.setText(R.string.txt_menu_rewarding);
		switch (state) {
		case CATEGORY:
			tag = STORES_CATEGORY_TAG;
			// Looks for an existing child under this tag before building a new one, so a fragment
			// still held by the manager is reused.
			newFragment = fm.findFragmentByTag(tag);
			if (null == newFragment) {
				newFragment = new StoresCategoryFragment();
				Bundle args = new Bundle();
				args.putString("ITEM_DETAILS", tag);
				newFragment.setArguments(args);
			}
			break;
		case LOCATION:
			tag = STORES_LOCATION_TAG;
			newFragment = fm.findFragmentByTag(tag);
			if (null == newFragment) {
				newFragment = new StoresLocationFragment();
				Bundle args = new Bundle();
				args.putString("ITEM_DETAILS", tag);
				newFragment.setArguments(args);
			}
			break;
		case MAP:
			tag = STORES_MAP_TAG;
			newFragment = fm.findFragmentByTag(tag);
			if (null == newFragment) {
				newFragment = new StoresMapFragment();
				Bundle args = new Bundle();
				args.putString("ITEM_DETAILS", tag);
				newFragment.setArguments(args);
			}
			break;
		case SEARCH:
			tag = STORES_SEARCH_TAG;
			newFragment = fm.findFragmentByTag(tag);
			if (null == newFragment) {
				newFragment = new StoresSearchFragment();
				Bundle args = new Bundle();
				args.putString("ITEM_DETAILS", tag);
				newFragment.setArguments(args);
				txtViewTitle.setText(R.string.search);

			}
			break;
		}

		if (fm.getFragments() != null && fm.getFragments().size() > 0) {
			// Only the first child in the manager's list is treated as the one on screen.
			oldFragment = fm.getFragments().get(0);
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (oldFragment != null) {
			ft.remove(oldFragment);
			ft.commit();
			// Running the removal at once means the add below happens in a frame with no child
			// left. If the chosen fragment is the one already shown, it is removed and then added
			// back.
			fm.executePendingTransactions();
		}

		ft = fm.beginTransaction();

		ft.add(R.id.frame_content, newFragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();

	}

	@Override
	public void onAttach(Activity activity) {
		// The cast assumes the host is a FragmentActivity; any other Activity throws
		// ClassCastException.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the child fragment manager so a re-attached fragment gets a fresh one
		try {
			// Sets Fragment's private mChildFragmentManager field to null after detaching. A
			// missing field or denied access is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Holds the host activity given in onAttach.
	 */
	private FragmentActivity myContext;

}
