/*
 * Shows the loaded offers as tabs, one per offer type, with a list of that type's offers below and
 * a map of every offer location that the compose button swaps in for the list. onCreateView groups
 * the offers by type. onViewCreated then builds the title bar, the map, the list and the tabs over
 * those groups. Tab changes and horizontal swipes both go through onPageSelected, which swaps the
 * list's adapter. Map pins wait for the map-loaded callback. Tapping a list row or a pin's info
 * window opens OfferDetailActivity, and the task-executor callbacks can open the detail screen for
 * MainActivity.offer_id.
 */
package com.drasato.epoints.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.OfferDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.tasks.GetEoffersDetailsTask;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.controller.view_adapters.OfferAdapter;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.MessageUtils;

public class OffersFragment extends Fragment implements
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, TaskExecutorCallback {

    /**
     * Swipe threshold in the pixel units of MotionEvent.getX/getY: the finger must travel more
     * than this sideways and less than this vertically.
     */
    static final int MIN_DISTANCE = 150;
    LinearLayout lItemsList;
    LinearLayout vContainer;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * The selected tab's list, the same object that offersMap holds and the adapter shows, so a
     * row position indexes straight into it.
     */
    private List<Offer> mListOffers = new ArrayList<Offer>();
    /**
     * Type ids in the order they first appear among the offers; tab i shows the group
     * offersMap.get(offerTypes.get(i)).
     */
    private List<String> offerTypes = new ArrayList<String>();
    private HashMap<String, List<Offer>> offersMap = new HashMap<String, List<Offer>>();
    /**
     * Marker id to the offer id as an integer, filled by setUpMap and read when a pin's info
     * window is tapped.
     */
    private HashMap<String, Integer> markersMap = new HashMap<String, Integer>();
    private View vLayout;
    private ListView vListView;
    private ImageButton vCompose;
    private SupportMapFragment vMapFragment;
    private LinearLayout vSupportMapFragmentContainer;
    // The map:
    private GoogleMap mMap;
    /**
     * True while the map container is visible instead of the list.
     */
    private boolean mIsMap = false;
    private OfferAdapter offerAdapter;
    /**
     * Set in onAttach; setUpMapIfNeeded uses it to find the map fragment, so attach must happen
     * before the view is built, as the fragment lifecycle ensures.
     */
    private FragmentActivity mMyContext;
    /**
     * Set only by the map-loaded callback; setUpMap does nothing until it is true.
     */
    boolean isMapLoaded = false;

    /**
     * Tab now shown, kept in step by onPageSelected and by the swipe handler.
     */
    private int selectedTabIndex = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container no view is made, and the fragment then gets no onViewCreated call.
        if (container == null) {
            return null;
        }
        vLayout = inflater.inflate(R.layout.fragment_offers_list, container, false);

        // Grab the data:
        List<Offer> allOffers = DataManager.getInstance().getOffers();

        // Group the offers by their type id, keeping the order in which types first appear. The
        // groups of an earlier view of this fragment are dropped first.
        offersMap.clear();
        offerTypes.clear();
        // For example, offers of types A, B, A give offerTypes [A, B] and offersMap A to [first,
        // third], B to [second]; each group is made with an offer in it, so none is empty.
        for (Offer offer : allOffers) {

            List<Offer> temp = new ArrayList<Offer>();
            if (offersMap.containsKey(offer.getOfferTypeId())) {
                temp = offersMap.get(offer.getOfferTypeId());
                offersMap.remove(offer.getOfferTypeId());
            } else {
                offerTypes.add(offer.getOfferTypeId());
            }
            temp.add(offer);
            offersMap.put(offer.getOfferTypeId(), temp);

        }

        return vLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();

        // The container is emptied before the shared map view is added, so it keeps only one child
        // each time the view is built.
        vSupportMapFragmentContainer = (LinearLayout) vLayout.findViewById(R.id.fragment_map_container);
        vSupportMapFragmentContainer.removeAllViews();
        vSupportMapFragmentContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentView(getActivity().getLayoutInflater(), (ViewGroup) view));

        // Must run after the map container is found, since it hides that container to show the
        // list first.
        setUpMapIfNeeded();

        // Set custom adapter here:
        lItemsList = (LinearLayout) vLayout.findViewById(R.id.lst_items);
        vListView = (ListView) vLayout.findViewById(R.id.lst_videos);

        // With no offers, mListOffers keeps its earlier list (initially empty), and the tab pager
        // has no tabs.
        if(offerTypes.size()>0)
        mListOffers = offersMap.get(offerTypes.get(0));

        offerAdapter = new OfferAdapter(
                getActivity(),

                mListOffers);



        vListView.setAdapter(offerAdapter);
        vListView.setOnItemClickListener(this);
        // The list and its container use the same handler, so a swipe over either switches tabs or
        // the side menu.
        vListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
        // On a later build of the view, when the map has already loaded, this places the pins
        // again; otherwise the load callback does it.
        if (mMap != null) {
            setUpMap();
        }

        // Assigning ViewPager View and setting the adapter
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pager adapter gives only the tab count and titles; its pages have no views, and the
        // list below shows the content.
        mViewPager.setAdapter(new OfferTypesPagerAdapter());

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // Setting the ViewPager For the SlidingTabsLayout
        mSlidingTabLayout.setViewPager(mViewPager);

        // Tab changes reach onPageSelected through the tab layout.
        mSlidingTabLayout.setOnPageChangeListener(this);

        mSlidingTabLayout.setSelectedIndicatorColors(getActivity().getResources().getColor(R.color.ColorA));
        mSlidingTabLayout.setDividerColors(getActivity().getResources().getColor(R.color.ColorA));

        // Same id as lItemsList, so this is the list's container view.
        vContainer = (LinearLayout) view.findViewById(R.id.lst_items);
        vContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }

    /**
     * Queues one GetEoffersDetailsTask per offer with the current card and runs them; this
     * fragment receives onExecutorError on a failure and onExecutorFinished at the end.
     */
    private void getAllDetails() {
        TaskExecutor taskExecutor = new TaskExecutor(getActivity(), this);
        List<Offer> offers = DataManager.getInstance().getOffers();
        for (Offer offer : offers) {
            GetEoffersDetailsTask getEoffersDetailsTask = new GetEoffersDetailsTask(
                    DataManager.getInstance().getCard(), offer);
            taskExecutor.addTask(getEoffersDetailsTask);
        }
        taskExecutor.execute();
    }

    private void initTitleBar() {

        final ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
        vCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
        final TextView tvTitle = (TextView) vLayout.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.txt_menu_offers);

        // Both title buttons go to onClick, which tells them apart by id.
        btnList.setOnClickListener(this);
        vCompose.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View listview, int position, long id) {
        if (adapterView != null) {
            ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
            if (adapter instanceof OfferAdapter) {
                // The adapter shows mListOffers, so the row position picks the offer in it;
                // indexOf gives its place in the full list, or -1 if Offer equality finds no
                // match.
                Offer offer = mListOffers.get(position);

                int indexOf = DataManager.getInstance().getOffers().indexOf(offer);
                // Open offer detail
                Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
                intent.putExtra("OfferID", offer.getOfferId());
                intent.putExtra("OfferIndex", indexOf);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The menu button toggles the side menu only when the host is MainActivity.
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

        // The icon is set to the view a tap would switch to: the map icon while the list shows,
        // the list icon while the map shows.
        if (v.getId() == R.id.btn_compose) {
            if (mIsMap) {
                lItemsList.setVisibility(View.VISIBLE);
                vSupportMapFragmentContainer.setVisibility(View.GONE);
                vCompose.setImageResource(R.drawable.map_icon);
                mIsMap = false;
            } else {
                lItemsList.setVisibility(View.GONE);
                vSupportMapFragmentContainer.setVisibility(View.VISIBLE);
                vCompose.setImageResource(R.drawable.list_icon);
                mIsMap = true;
            }
        }


    }

    @Override
    public void onAttach(Activity activity) {
        // store the reference to the main activity for later:
        mMyContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            vMapFragment = (SupportMapFragment) mMyContext.getSupportFragmentManager().findFragmentById(R.id.map);
            mMap = vMapFragment.getMap();
            // getMap gives null while Google Play services are unavailable; the list still works.
            if (mMap == null)
                return;

            mMap.clear();
            mMap.setMyLocationEnabled(true);
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getActivity().getLayoutInflater()));
            // The map starts hidden and the list shown, matching mIsMap = false below.
            vSupportMapFragmentContainer.setVisibility(View.GONE);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Markers not placed by setUpMap, such as none from this map, are skipped.
                    if (markersMap.containsKey(marker.getId())) {
                        // Open offer detail
                        Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
                        intent.putExtra("OfferIndex", markersMap.get(marker.getId()));
                        startActivity(intent);
                    }
                }
            });

            // Pins and camera wait for this callback because newLatLngBounds with padding needs
            // the map to have been laid out first.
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
                    // Zooming past 17 animates back to 17; the camera change that follows is at
                    // 17, not above it, so this does not loop.
                    float maxZoomLevel = 17.0f;

                    if (cameraPosition.zoom > maxZoomLevel) {
                        // Move camera back to the max zoom level.
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoomLevel));
                    }
                }
            });


            mIsMap = false;

        }

    }

    private void setUpMap() {
        if (isMapLoaded) {

            // Pins placed for an earlier view of this fragment are removed before all are placed
            // again.
            mMap.clear();
            // Marker ids from the cleared markers would no longer match, so the lookup is emptied
            // with them.
            markersMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int postion = 0;

            List<Offer> offers = DataManager.getInstance().getOffers();
            for (Offer offer : offers) {
                for (Location loc : offer.getLocations()) {
                    // A location whose latitude or longitude is not a number is skipped with no
                    // pin and is not in the bounds.
                    try {
                        LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));

                        Marker marker = mMap.addMarker(new MarkerOptions().position(latlng)
                                .title(loc.getBranchAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                        markersMap.put(marker.getId(), offer.getOfferIdAsInteger());

                        builder.include(latlng);
                        postion++;
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // The user's position, when known, is added so the camera frames both the pins and the
            // user.
            android.location.Location loc = mMap.getMyLocation();
            if (loc != null)
                builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
            // build throws when no point was included, and the catch then leaves the camera where
            // it is.
            try {
                LatLngBounds bounds = builder.build();

                int padding = 100; // offset from edges of the map in pixels

                if (isMapLoaded) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }


            } catch (Exception e) {

            }


        }


    }

    @Override
    public void onExecutorFinished() {
        // A non-empty MainActivity.offer_id asks for that offer's detail screen; it is reset to ""
        // afterwards so the screen opens only once. If no offer matches, the id "0" and index 0
        // are sent.
        if (!MainActivity.offer_id.equals("")) {
            String offerID = "0";
            int position = 0;
            List<Offer> offers = DataManager.getInstance().getOffers();
            for (Offer offer : offers) {
                if (offer.getOfferId().equals(MainActivity.offer_id)) {
                    position = DataManager.getInstance().getOffers().indexOf(offer);
                    offerID = offer.getOfferId();
                    break;
                }
            }
            // Open offer detail
            Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
            intent.putExtra("OfferID", offerID);
            intent.putExtra("OfferIndex", position);
            startActivity(intent);
            MainActivity.offer_id = "";
        }

    }

    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {

    }

    @Override
    public void onExecutorProgress(TaskExecutor executor, TaskResult result) {
    }

    /**
     * Shows the app error title with the failing task's description.
     */
    @Override
    public void onExecutorError(TaskResult result) {
        // Show error
        MessageUtils.showMessage(getActivity(),
                getResources().getString(R.string.error_app),
                result.getErrorDesc());
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    /**
     * Reached both from tab changes and from swipes in handleTouch; a new OfferAdapter is built
     * over the type's group and replaces the old one.
     */
    @Override
    public void onPageSelected(int pos) {

        selectedTabIndex = pos;
        mListOffers = offersMap.get(offerTypes.get(pos));

        offerAdapter = new OfferAdapter(
                getActivity(),

                mListOffers);

        vListView.setAdapter(offerAdapter);
        offerAdapter.notifyDataSetChanged();

        // After a swipe this moves the pager and tabs to the new index; when the pager itself
        // changed page, the index is already current.
        mViewPager.setCurrentItem(selectedTabIndex);


    }

    class OfferTypesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One tab per offer type
            return offerTypes.size();
        }

        /**
         * Check if the object (returned in instantiateItem) is associated with the specified position in the ViewPager.
         *
         * @param view View: Page View to check for association with object
         * @param obj  Object: Object to check for association with view
         * @return boolean
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are matched to their objects by identity.
            return obj == view;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the type text of the group's first offer; groups are never empty.
            List<Offer> temp = offersMap.get(offerTypes.get(position));
            Offer tempOffer = temp.get(0);
            return tempOffer.getOfferTypeText();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No page view is made; destroyItem below skips the null this returns.
            return null;

        }

        // Destroy the item from our ViewPager. It's basically a remove
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null)
                container.removeView((View) object);
        }
    }


    /**
     * Start point from ACTION_DOWN and end point from ACTION_UP of the current gesture.
     */
    private float x1, x2;
    private float y1, y2;

    /**
     * Returns true when the event is consumed: every ACTION_DOWN, a horizontal swipe, or an
     * ACTION_UP that closes an open side menu; other events return false. For example, down at
     * (300, 400) and up at (100, 420) gives deltaX -200 and deltaY 20, a left swipe that moves to
     * the next tab if there is one.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        boolean retValue = true;


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
            v.setClickable(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();


            float deltaX = x2 - x1;
            float deltaY = y2 - y1;

            // Horizontal swipe: switch tabs or toggle the side menu
            if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {
                // A rightward swipe closes an open menu, else goes to the previous tab, or opens
                // the menu when already on the first tab.
                if (x2 > x1) {

                    if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                        MainActivity.getMainActivity().getMenu().showContent();
                    } else {
                        if((selectedTabIndex-1)>=0)
                        {
                            selectedTabIndex--;
                            onPageSelected(selectedTabIndex);
                        }
                        else
                        MainActivity.getMainActivity().getMenu().showMenu(true);
                    }
                } else {

                    // A leftward swipe closes an open menu, else goes to the next tab; on the last
                    // tab it does nothing.
                    if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                        MainActivity.getMainActivity().getMenu().showContent();
                    } else {
                        if((selectedTabIndex+1)<mViewPager.getAdapter().getCount())
                        {
                            selectedTabIndex++;
                            onPageSelected(selectedTabIndex);
                        }
                    }

                }

            } else if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                MainActivity.getMainActivity().getMenu().showContent();
            } else {
                retValue = false;
            }
        } else
            retValue = false;


        return retValue;
    }

}
