/*
 * Builds the side navigation list from the server's icon list and opens whatever entry the user
 * picks. onCreateView inflates the layout and calls initialiseMenuItems, which maps each visible
 * icon id to a MenuItem through addMenuItem. addMenuItem filters entries by the current user mode
 * in TempVariableManager; fixed About, sign-in and logout entries are then appended and a
 * MenuAdapter is installed. Real clicks, and the simulated ones from setSelectedMenuItem and
 * goToOffers, reach onItemClick, which hands a new fragment to MainActivity, starts an activity or
 * calls MainActivity.login. updateMenu rebuilds the list and title and needs the views created by
 * onCreateView first. Touch listeners on the list and the content layout share gesture
 * coordinates.
 */
package com.drasato.epoints.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.LoginActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.ReportLostCardLoggedOutActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MenuAdapter;
import com.drasato.epoints.model.server_models.Icon;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.model.view_models.MenuItem;
import com.drasato.epoints.other.enums.UserMode;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View vLayout;
	private ArrayList<MenuItem> vListMenuItems;
	private ListView vListView;
	private TextView vTextView;
	private Fragment vNewFragmentContent;
	private List<Icon> menuIcons;
	/**
	 * List position clicked by setSelectedMenuItem; it is 0 until the first manage-cards or stores
	 * case runs, which sets it to the list's last index at that moment.
	 */
	private int  mManageCardsMenuItemIndex=0;
	/**
	 * Last index of the list right after the offers item was added; goToOffers clamps and clicks
	 * it. updateMenu does not reset it, so a rebuilt list keeps the old value.
	 */
	private int  mOffersIndex=0;
	private int  mBalancesIndex=0;
	/**
	 * Down and up coordinates, shared by both touch listeners, so a gesture is measured from the
	 * last ACTION_DOWN on either view.
	 */
	private float x1, x2, y1, y2;
	/**
	 * Threshold in pixels, since MotionEvent.getX and getY report pixel coordinates.
	 */
	static final int MIN_DISTANCE = 150;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a parent there is nowhere to attach the layout, so no view is created and none
		// of the fields below are set.
		if (container == null) {
			return null;
		}


		vLayout = inflater.inflate(R.layout.fragment_menu, container, false);
		vTextView = (TextView) vLayout.findViewById(R.id.txt_title);
		// Must run after vLayout is inflated, because it looks up the list view inside it.
		initialiseMenuItems(savedInstanceState);
		content= (LinearLayout) vLayout.findViewById(R.id.menuContent);
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v,event);
			}
		});


		return vLayout;
	}

	private void initialiseMenuItems(Bundle savedInstanceState){
		Log.d("EMP_APP", "Initialize Menu Items!!!");

		vListView = (ListView) vLayout.findViewById(R.id.lst_menu);
		vListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v,event);
			}
		});
		vListMenuItems = new ArrayList<MenuItem>();
		// Every item gets this same Bundle instance; it is never null, so the fragments created
		// from it always have arguments.
		Bundle bundle = savedInstanceState;
		if (bundle == null){
			bundle = new Bundle();
		}
		for(Icon icon : DataManager.getInstance().getIcons())
		{
			if(!icon.isHidden()){
			// A non-numeric id makes parseInt throw NumberFormatException; numeric ids outside 1
			// to 11 match no case and add nothing.
			switch (Integer.parseInt(icon.getIconId())) {
				case 1: // register
					addMenuItem(UserMode.SurfTheApp, R.string.txt_menu_register, R.drawable.mnu_profile, R.drawable.mnu_profile_sel,
							com.drasato.epoints.controller.fragments.RegisterFragment.class, bundle,0);
					break;

				case 2: // manage cards
					if (DataManager.getInstance().getCard() != null) {
						addMenuItem(UserMode.Login, R.string.txt_menu_cards, R.drawable.mnu_cards, R.drawable.mnu_cards_sel,
								com.drasato.epoints.controller.fragments.ManageCardsFragment.class, bundle,0);
						// Only the first of "manage cards" or "stores" in icon order sets this
						// index.
						if(!manageCardIndexSet) {
							// Example: with two items already listed and the cards item added, the
							// size is 3 and the index becomes 2.
							mManageCardsMenuItemIndex = vListMenuItems.size() - 1;
							manageCardIndexSet = true;
						}
					}
					break;

				case 3: // add cards
					if (DataManager.getInstance().getCard() != null) {
						addMenuItem(UserMode.Login, R.string.txt_menu_add_card, R.drawable.mnu_cards, R.drawable.mnu_cards_sel,
								com.drasato.epoints.controller.fragments.AddNewCardFragment.class, bundle,0);
					}
					break;

				case 4: // balances
					addMenuItem(UserMode.Login, R.string.txt_menu_balance, R.drawable.mnu_balance, R.drawable.mnu_balance_sel,
							PointsBalanceFragment.class, bundle,0);
					// Set to the last index after the add attempt, even when the mode filter
					// skipped the item.
					mBalancesIndex=vListMenuItems.size()-1;
					break;

				case 5:// report lost card
					// At most one of these two entries is added: one is Login and the other
					// SurfTheApp, and addMenuItem adds only items whose mode equals the current
					// one.
					if (!icon.isHidden() && DataManager.getInstance().getCardholderTypes().size() > 0) {
						addMenuItem(UserMode.Login, R.string.txt_menu_report, R.drawable.mnu_report, R.drawable.mnu_report_sel,
								ReportLostCardLoggedInFragment.class, bundle,0);
					}
					addMenuItem(UserMode.SurfTheApp, R.string.txt_menu_report, R.drawable.mnu_report, R.drawable.mnu_report_sel, ReportLostCardLoggedOutActivity.class, bundle,0);
					break;

				case 6: // transfers
					if (DataManager.getInstance().getCardholderTypes() != null && DataManager.getInstance().getCardholderTypes().size() > 0) {
						addMenuItem(UserMode.Login, R.string.txt_menu_transfer, R.drawable.mnu_transfer, R.drawable.mnu_transfer_sel,
								com.drasato.epoints.controller.fragments.TransferFragment.class, bundle,0);
					}
					break;

				case 7: // stores
					addMenuItem(UserMode.Both, R.string.txt_menu_rewarding, R.drawable.mnu_rewarding, R.drawable.mnu_rewarding_sel,
							com.drasato.epoints.controller.fragments.StoresFragment.class, bundle,0);
					if(!manageCardIndexSet) {
						mManageCardsMenuItemIndex = vListMenuItems.size() - 1;
						manageCardIndexSet = true;
					}
					break;

				case 8: // offers
					// Offers, collect and deals appear only with a positive badge count, which is
					// passed on for the adapter to show.
					if (icon.getIconBadge() > 0) {
						addMenuItem(UserMode.Both, R.string.txt_menu_offers, R.drawable.mnu_gift, R.drawable.mnu_gift_sel,
								com.drasato.epoints.controller.fragments.OffersFragment.class, bundle,icon.getIconBadge());
						mOffersIndex=vListMenuItems.size()-1;
					}
					break;

				case 9: // collect fragment
					if (icon.getIconBadge() > 0) {
						addMenuItem(UserMode.Login, R.string.txt_menu_collect, R.drawable.mnu_collect, R.drawable.mnu_collect_sel,
								com.drasato.epoints.controller.fragments.CollectsFragment.class, bundle, icon.getIconBadge());
					}
					break;

				case 10://deals fragment
					if (icon.getIconBadge() > 0) {
						addMenuItem(UserMode.Both, R.string.txt_menu_deals, R.drawable.mnu_deal, R.drawable.mnu_deal_sel,
								DealsFragment.class, bundle, icon.getIconBadge());
					}
					break;

				case 11: // profile
					addMenuItem(UserMode.Login, R.string.txt_menu_profile, R.drawable.mnu_profile, R.drawable.mnu_profile_sel,
							com.drasato.epoints.controller.fragments.ProfileFragment.class, bundle,0);
					break;
			}
		}
		}
		// These three entries always follow the icon-driven ones. Logout is tagged with
		// MenuFragment.class, which onItemClick treats as the logout marker.
		addMenuItem(UserMode.Both, R.string.txt_menu_about, R.drawable.mnu_about, R.drawable.mnu_about_sel,
				AboutFragment.class, bundle,0);
		addMenuItem(UserMode.SurfTheApp, R.string.txt_menu_sign_in, R.drawable.mnu_sign, R.drawable.mnu_sign_sel,
				LoginActivity.class, bundle,0);
		addMenuItem(UserMode.Login, R.string.txt_menu_logout, R.drawable.mnu_sign, R.drawable.mnu_sign_sel,
				MenuFragment.class, bundle,0);
		// A new adapter is built on each call, so the selection state stored by setSelected starts
		// over after updateMenu.
		vListView.setAdapter(new MenuAdapter(getActivity(), vListMenuItems));
		vListView.setOnItemClickListener(this);
	}

	private boolean manageCardIndexSet=false;
	private void addMenuItem(UserMode um, int labelID, int drawableId, int drawableIdSelected,
			Class<?> cl, Bundle bundle, int badge){

		// An item tagged Both shows in any mode; any other item shows only when its mode equals
		// the current one.
		if ((TempVariableManager.getInstance().mUserMode == um) || (UserMode.Both == um)){
			MenuItem mnu = new MenuItem(labelID, drawableId, drawableIdSelected,cl, bundle,badge);
			vListMenuItems.add(mnu);
		}
	}

	public void updateMenu(){
		// Cleared so the manage-cards index is taken again from the rebuilt list.
		manageCardIndexSet = false;
		vListMenuItems.clear();
		// Passing null makes initialiseMenuItems use a fresh empty Bundle for all items.
		initialiseMenuItems(null);

		// In Login mode with no profile loaded, the title keeps whatever text it already had.
		if (TempVariableManager.getInstance().mUserMode == UserMode.Login){
			Profile profile = DataManager.getInstance().getProfile();
			if (profile != null){
				vTextView.setText(profile.getFirstName() + " " + profile.getLastName());
			}
		}else{
			vTextView.setText(R.string.app_menu_title);
		}

	}

	/**
	 * Selects the item by simulating a click, so onItemClick runs and the content switches. The
	 * offers icon (id 8, the eighth in the server's order) is looked up by its id, wherever the
	 * server lists it. The index is clamped into 0..size-1.
	 */
	public void setSelectedMenuItem(){
		// Outside the logged-in, offers-shown, card-present case the first item is clicked.
		int index =0;
		boolean offersShown = false;
		for (Icon icon : DataManager.getInstance().getIcons()) {
			if ("8".equals(icon.getIconId())) {
				offersShown = !icon.isHidden();
			}
		}
		if ((TempVariableManager.getInstance().mUserMode == UserMode.Login)
				&&(offersShown)
				&& (DataManager.getInstance().getCard()!=null)){
			index=mManageCardsMenuItemIndex;
			// Example: a stored index of 5 with 4 items becomes 3; with an empty list, size minus
			// one is -1, which the next check raises to 0.
			if(index>=vListMenuItems.size()){
				index=vListMenuItems.size()-1;
			}
			if(index<0){
				index=0;
			}
		}

		// performItemClick calls onItemClick with this list, so selection and navigation go
		// through the same path as a user tap.
		View v = vListView.getAdapter().getView(index, null, null);
		long id = vListView.getAdapter().getItemId(index);
		vListView.performItemClick(v, index, id);
	}

	public void goToOffers(){
		// The clamped value is stored back into the field, so later calls start from it.
		if(mOffersIndex>=vListMenuItems.size()){
			mOffersIndex=vListMenuItems.size()-1;
		}
		if(mOffersIndex<0){
			mOffersIndex=0;
		}
		View v = vListView.getAdapter().getView(mOffersIndex, null, null);
		long id = vListView.getAdapter().getItemId(mOffersIndex);
		vListView.performItemClick(v, mOffersIndex, id);
	}

	LinearLayout content;
	/**
	 * Copied into the offers fragment's arguments under "hasBackNav" each time that item is
	 * opened.
	 */
	public boolean offerHasBackNav = false;


	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		if (adapterView != null && adapterView.getAdapter() instanceof MenuAdapter){
			MenuAdapter menuAdp = (MenuAdapter) adapterView.getAdapter();
			menuAdp.setSelected(position);
			menuAdp.notifyDataSetChanged();

			MenuItem item = menuAdp.getItem(position);
			  // Reset on each click, so the null check below always passes and only the two
			  // activity entries skip creating a fragment.
			  vNewFragmentContent = null;
			if(vNewFragmentContent == null 
					&& (item.get_class() != LoginActivity.class) 
					&& (item.get_class() != ReportLostCardLoggedOutActivity.class)){
				vNewFragmentContent = Fragment.instantiate(getActivity(), item.get_class().getName(), item.get_args());
				item.set_fragment(vNewFragmentContent);				
			}

			// Branch order matters: the marker classes are tested first, and anything else is
			// treated as a fragment to show.
			if (item.get_class() == MenuFragment.class){
				// Logout of the app
				if(getActivity() instanceof MainActivity){
					((MainActivity) getActivity()).login(true);
				}
			}else if (item.get_class() == ReportLostCardLoggedOutActivity.class) {
				Intent  i = new Intent(getActivity(), ReportLostCardLoggedOutActivity.class);
				startActivity(i);
			}else if (item.get_class() == LoginActivity.class) {
				if(getActivity() instanceof MainActivity){
					((MainActivity) getActivity()).login(false);
				}
			}else {
				if (item.get_class() == OffersFragment.class){
					// Non-null because instantiate was given the item's Bundle, which
					// initialiseMenuItems never leaves null.
					Bundle args = vNewFragmentContent.getArguments();
					args.putBoolean("hasBackNav", offerHasBackNav);
					vNewFragmentContent.setArguments(args);

				}
				switchFragment(vNewFragmentContent);
			}
		}
	}
	private void switchFragment(Fragment fragment) {
		// When the fragment is detached or hosted by another activity, the new content is dropped.
		if ((getActivity() != null) && (getActivity() instanceof MainActivity)){
			MainActivity mActivity = (MainActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}
	// Closes the menu on a tap or a right-to-left swipe; only the down event is consumed.
	private boolean handleTouch(View v,MotionEvent event){
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				// Returning true on the down event lets this listener receive the rest of the
				// gesture.
				return true;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				y2 = event.getY();
				float deltaX = x2 - x1;
				float deltaY = y2 - y1;
				// Example: down at (100, 100) and up at (120, 300) gives deltaY 200, so the
				// gesture is treated as a scroll and the menu stays open.
				if (Math.abs(deltaY) > MIN_DISTANCE)
				{
					return false;
				}
				// Example: down at x 400 and up at x 200 with a small vertical move gives deltaX
				// -200, so it counts as a right-to-left swipe.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// Left to Right swipe action
					if (x2 > x1) {

					}
					// Right to left swipe action
					else {
						if(MainActivity.getMainActivity().getMenu().isMenuShowing()){
							MainActivity.getMainActivity().getMenu().showContent();

						}
					}

				} else {
					// A move of at most 150 pixels on both axes counts as a tap.
					if(MainActivity.getMainActivity().getMenu().isMenuShowing()){
						MainActivity.getMainActivity().getMenu().showContent();

					}

				}
				break;
		}
		// Move and cancel events, and the end of a handled up event, are left for the view's own
		// handling.
		return false;
	}
}
