/*
 * Shows the merchants of one category at a time in a list under a tab strip whose tabs are the
 * DataManager categories. The ViewPager only drives the tab strip. onPageSelected does the real
 * work: it refills mListMerhcants and the adapter from DataManager and stores the index in
 * TempVariableManager, where the map fragment reads and writes the same value. handleTouch turns
 * horizontal swipes on the list or its container into previous or next tab changes, or opens and
 * closes the MainActivity side menu. Tapping a row opens StoreDetailActivity for that merchant.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.epoints.ae.fivestar.R;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MerchantAdapter;
import com.drasato.epoints.model.server_models.Merchant;

import java.util.ArrayList;
import java.util.List;

public class StoresCategoryFragment extends Fragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener{
	static final String LOG_TAG = "StoresCategoryFragment";

    /**
     * A custom ViewPager title strip which looks much like Tabs present in Android v4.0 and
     * above, but is designed to give continuous feedback to the user when scrolling.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * The {@link android.support.v4.view.ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * Kept in the same order as merchantAdapter, so a clicked row position indexes the right
     * merchant in onItemClick.
     */
    private ArrayList<Merchant> mListMerhcants = new ArrayList<Merchant>();
    ListView lst;
    MerchantAdapter merchantAdapter;
    /**
     * Index of the category shown; set by onPageSelected and by swipes in handleTouch, which check
     * it against 0 and the pager's count before moving.
     */
    private int selectedTabIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stores_category, container, false);
		
		return v ;
	}
	
	@Override
	public void onViewCreated(View v,Bundle savedInstanceState)
	{
		lst = (ListView)v.findViewById(R.id.lst);
		// Starts empty; onPageSelected fills it.
		merchantAdapter = new MerchantAdapter(getActivity(), new ArrayList<Merchant>());
		lst.setAdapter(merchantAdapter);
		lst.setOnItemClickListener(this);
		
		// The list would otherwise consume its own touches, so swipes over rows are routed through
		// handleTouch here as well as on the container.
		lst.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new StoresCategoryFragment.StoresPagerAdapter());

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);
        mSlidingTabLayout.setSelectedIndicatorColors(getActivity().getResources().getColor(R.color.ColorA));
        mSlidingTabLayout.setDividerColors(getActivity().getResources().getColor(R.color.ColorA));
        
        // Restores the last category chosen here or in the map fragment; it must run after the
        // adapter and tab strip are set because onPageSelected uses merchantAdapter and
        // mViewPager.
        this.onPageSelected(TempVariableManager.getInstance().mSelectedCategoryTabIndex);
        mViewPager.setCurrentItem(TempVariableManager.getInstance().mSelectedCategoryTabIndex);
        content = (LinearLayout)v.findViewById(R.id.storesListContent);
        content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id)
	{
		// Row position maps straight into mListMerhcants because both lists are filled together in
		// onPageSelected.
		int mySelectedMerchantId = mListMerhcants.get(position).getMerchantIdAsInteger();
		Intent i = new Intent(getActivity(), StoreDetailActivity.class);
		
		i.putExtra("MERCHANT_ID",mySelectedMerchantId );
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult with the stores request code.
		startActivityForResult(i, MainActivity.request_Code_stores);
		
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		selectedTabIndex = index;
		// Both lists are cleared together to keep their positions aligned.
		mListMerhcants.clear();
        merchantAdapter.clear();
		TempVariableManager.getInstance().mSelectedCategoryTabIndex = index;
		// With no categories there is nothing to list, so the host activity is closed instead of
		// indexing an empty list.
		if (DataManager.getInstance().getCategories().size() == 0) {
			getActivity().finish();
		} else {
			int selectedCategoryId = DataManager.getInstance().getCategories().get(index).getCategoryId();
			List<Merchant> allMerchants = DataManager.getInstance().getMerchantsByCategory(selectedCategoryId);
            for (int i = 0; i < allMerchants.size(); i++) {
                mListMerhcants.add(allMerchants.get(i));
                merchantAdapter.add(allMerchants.get(i));
            }
            merchantAdapter.notifyDataSetChanged();
            // Keeps the pager and tab strip in step when the change came from a swipe in
            // handleTouch rather than from a tab.
            mViewPager.setCurrentItem(selectedTabIndex);
        }
	}
	
	/**
	 * Supplies only the page count and tab titles from the category list; the merchant list lives
	 * outside the pager.
	 */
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
	
	/**
	 * Start and end points of the current touch, taken at ACTION_DOWN and ACTION_UP.
	 */
	private float x1,x2;
	private float y1, y2;
	
	/**
	 * Minimum horizontal travel in pixels for a swipe, also the vertical travel a swipe must stay
	 * under.
	 */
	static final int MIN_DISTANCE = 150;
	private LinearLayout content;

	/**
	 * Consumes ACTION_DOWN to remember the start point and judges the gesture at ACTION_UP; the
	 * return value tells the view whether the event was used.
	 */
	public boolean handleTouch( View v,MotionEvent event) {

		boolean handled = true; 
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
			v.setClickable(false);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();

			float deltaX = x2 - x1;
			float deltaY = y2 - y1;
			// Example: down at (100,200), up at (300,230) gives deltaX 200 and deltaY 30, a
			// left-to-right swipe, which shows the previous tab, or opens the menu when already on
			// tab 0.
			if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE)
			{

				// Left to Right swipe action
				if (x2 > x1)
				{
					if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
						MainActivity.getMainActivity().getMenu().showContent();
					}
					else {
						if (selectedTabIndex-1 >= 0) {
							selectedTabIndex = selectedTabIndex-1;
							this.onPageSelected(selectedTabIndex);
						}
						else { 
							MainActivity.getMainActivity().getMenu().showMenu(true);
						}
					}
				}

				// Right to left swipe action
				else 
				{
					if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
						MainActivity.getMainActivity().getMenu().showContent();
					}
					else {
						if (selectedTabIndex+1 < mViewPager.getAdapter().getCount()) {
							selectedTabIndex = selectedTabIndex+1;
							this.onPageSelected(selectedTabIndex);
						}
					}
				}

			}
			else {
				// A short move while the menu is open closes it and is consumed; otherwise the
				// event is passed on so row clicks still work.
				if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
					MainActivity.getMainActivity().getMenu().showContent();
				}
				else {
					handled = false;
				}
			}
		} 
		else {
			// ACTION_MOVE and any other action is passed on unconsumed.
			handled = false;
		}

		return handled;
	}
}
