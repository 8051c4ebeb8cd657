/*
 * Shows one merchant's offers grouped by offer type, with one tab per type and a button that
 * switches between a list and a map. onCreate looks up the merchant from the MerchantID extra and
 * groups its offers into offersMap, keyed by type id, with mapList keeping the types in first-seen
 * order. The pager tabs, the tab index and the list adapter all read these two structures. Map
 * markers for every offer location are added once the map has loaded, and markersMap links each
 * marker to its offer. Swipes on the list move between tabs or open MainActivity's sliding menu,
 * so MainActivity's static instance must already exist.
 */
package com.drasato.epoints.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.view_adapters.MyInfoWindowAdapter;
import com.drasato.epoints.controller.view_adapters.OfferAdapter;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.model.server_models.OfferDetails;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantOffersActivity extends FragmentActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,View.OnClickListener,TaskExecutorCallback
{
	
	private ImageButton vCompose;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;

	private List<Offer> allOffersList=new ArrayList<Offer>();
	private List<Offer> mListOffers = new ArrayList<Offer>();
	/**
	 * Type id mapped to that type's offers; each list is created with one offer, so no entry is
	 * ever empty.
	 */
	private HashMap<String,List<Offer>> offersMap= new HashMap<String,List<Offer>>();
	/**
	 * Type ids in the order they first appear; a tab position is an index into this list.
	 */
	private List<String> mapList= new ArrayList<String>();

	/**
	 * Marker id mapped to the integer offer id, used when an info window is tapped.
	 */
	private HashMap<String,Integer> markersMap= new HashMap<String,Integer>();

	private OfferAdapter offerAdapter;
	
	LinearLayout lItemsList;
	
	private ListView vListView;
	private boolean mIsMap=false;
	private SupportMapFragment vMapFragment;
	 private GoogleMap mMap;
	 private int merchantID;
	private LinearLayout vSupportMapFragmentContainer;
	 /** flag to validate the end of map loading */
	 boolean isMapLoaded = false;
	
	private int selectedTabIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_offers);
		this.initTitleBar();
		// The intent must carry an int MerchantID extra; getExtras is dereferenced without a
		// check.
		merchantID = getIntent().getExtras().getInt("MerchantID");
		Merchant merch = DataManager.getInstance().getMerchantByID(merchantID);
		
		
		vSupportMapFragmentContainer = (LinearLayout) findViewById(R.id.fragment_map_container);   
		vSupportMapFragmentContainer.removeAllViews();
		ViewGroup viewgrop = (ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0);
		// The map view is put into the container before setUpMapIfNeeded, because that method
		// looks up the R.id.map fragment.
		vSupportMapFragmentContainer.addView(TempVariableManager.getInstance().getSupportMapFragmentView(getLayoutInflater(), viewgrop));
		setUpMapIfNeeded();
		
		
		
		
		lItemsList = (LinearLayout) findViewById(R.id.lst_items);
		// The container and the ListView both send their touches to handleTouch, so a swipe works
		// on either.
		lItemsList .setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				return handleTouch(v,touchevent);
			 
			}
		});
		vListView = (ListView) findViewById(R.id.lst_videos);

		vListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				return handleTouch(v,touchevent);
			 
			}
		});
		
		allOffersList=merch.getMerchantProfile().getMerchantOffers();
		mListOffers=allOffersList;
		// For types A, B, A this gives mapList [A, B] and offersMap A→[o1, o3], B→[o2]. An offer
		// that equals one already in its group is not added again.
		for (Offer off:mListOffers)
		{
			if (!mapList.contains(off.getOfferTypeId()))
				mapList.add(off.getOfferTypeId());
			if (offersMap.containsKey(off.getOfferTypeId()))
			{
				List<Offer> temp=offersMap.get(off.getOfferTypeId());
				if (!temp.contains(off))
					temp.add(off);
				offersMap.remove(off.getOfferTypeId());
				offersMap.put(off.getOfferTypeId(), temp);
				
			}
			else
			{
				List<Offer> temp=new ArrayList<Offer>();
				temp.add(off);
				offersMap.put(off.getOfferTypeId(), temp);
			}
		}
		// The list starts on the first tab's offers; with no offers it keeps the empty full list.
		if ( mapList.size() >0) mListOffers = offersMap.get(mapList.get(0));
		offerAdapter = new OfferAdapter(this, mListOffers);
		vListView.setAdapter(offerAdapter);
		vListView.setOnItemClickListener(this);
		 // setUpMap does nothing until isMapLoaded is set, so the onMapLoaded callback has to call
		 // it again.
		 if (mMap != null) 
		{
			 setUpMap();
		 }

		 mViewPager = (ViewPager) findViewById(R.id.viewpager);
		 mViewPager.setAdapter(new OfferTypesPagerAdapter());

		 mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		 mSlidingTabLayout.setViewPager(mViewPager);
		 mSlidingTabLayout.setOnPageChangeListener(this);
		 mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ColorA));
		 mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.ColorL));
		 getAllDetails();
	}

	private void getAllDetails() 
	{

	}
	private void initTitleBar()
	{
		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		this.vCompose = (ImageButton) findViewById(R.id.btn_compose);


		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.txt_menu_offers);

		btnList.setOnClickListener(this);
		vCompose.setOnClickListener(this);
	}


private void setUpMapIfNeeded()
 {
  // Runs once; after mMap is set, later calls return straight away.
  if (mMap == null) {

	   vMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
	   mMap= vMapFragment.getMap();
	   // getMap gives null while Google Play services are unavailable; the list still works.
	   if (mMap == null)
		   return;
	   mMap.clear();
	   mMap.setMyLocationEnabled(true);
	  mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(this.getLayoutInflater()));
	   // The map starts hidden to match mIsMap=false, and the compose button toggles it.
	   vSupportMapFragmentContainer.setVisibility(View.GONE);
	   mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		
		@Override
		public void onInfoWindowClick(Marker marker) {
			// Markers not recorded in markersMap, such as ones from other code, open nothing.
			if (markersMap.containsKey(marker.getId()))
			{
				Intent intent = new Intent(MerchantOffersActivity.this, OfferDetailActivity.class);
				intent.putExtra("OfferIndex", markersMap.get(marker.getId()));
				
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
	   
	   mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
	   {
		   // A camera move beyond zoom 17 is animated back to 17.
		   float maxZoom = 17.0f;	
		@Override
		public void onCameraChange(CameraPosition cameraPosition) 
		{
	        // Cap the zoom level.
	        if (cameraPosition.zoom > maxZoom) 
	        {
	         mMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
	        }
		}
	   });
	   
	   mIsMap=false;
  }
 }
 private void setUpMap()
 {
  // Every location of every offer in allOffersList gets a marker, not only the current tab's
  // offers.
  if (isMapLoaded) 
  {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
	int postion=0;
	if (allOffersList!=null && allOffersList.size()>0)
	{
		for (Offer col:allOffersList)
		{
			if (col.getLocations()!=null && col.getLocations().size()>0)
			{
				for (Location loc:col.getLocations())
				{
					try
					{
					    // A location whose coordinates don't parse as doubles is skipped, and the
					    // other locations are still added.
					    LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()),Double.parseDouble(loc.getLongitude()));
						   Marker tmpmarker = mMap.addMarker(new 
								   MarkerOptions().position(latlng).title(loc.getBranchAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
							markersMap.put(tmpmarker.getId(), col.getOfferIdAsInteger());
						
						    builder.include(latlng);
							postion++;						
					}
					catch(NumberFormatException e)
					{
						continue;
					}
				}
			}
		}
	}
   // Adds the user's position when known, so the camera frames it along with the pins.
   android.location.Location loc = mMap.getMyLocation();
   if (loc != null) 
   {
    builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
   }

   try 
   {
    // LatLngBounds.Builder.build throws when no point was included; the catch then leaves the
    // camera where it was. Padding is 100 px.
    LatLngBounds bounds = builder.build();
    if (isMapLoaded) 
    {
     mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }
   } catch (Exception e) 
   {
   }
  }

 }	
	
@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.btn_compose)
		{
			// mIsMap records which view is showing; each press hides one view, shows the other and
			// swaps the button icon.
			if (mIsMap)
			{
				lItemsList.setVisibility(View.VISIBLE);
				vSupportMapFragmentContainer.setVisibility(View.GONE);
				vCompose.setImageResource(R.drawable.map_icon);
				mIsMap=false;
			}
			else
			{
				lItemsList.setVisibility(View.GONE);
				vSupportMapFragmentContainer.setVisibility(View.VISIBLE);
				vCompose.setImageResource(R.drawable.list_icon);
				mIsMap=true;
			}
		}
		else if (v.getId() == R.id.btn_list)
		{
			finish();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id)
	{
		if (adp != null && adp.getAdapter() instanceof OfferAdapter)
		{
			// indexOf gives the position of the first equal offer in the current tab's list, so
			// OfferIndex counts within the tab, not across all offers.
			Offer offer = mListOffers.get(position);
			int indexOf = mListOffers.indexOf(offer);

			Intent intent = new Intent(MerchantOffersActivity.this, OfferDetailActivity.class);
			intent.putExtra("OfferIndex", indexOf);
			intent.putExtra("MerchantID", merchantID);
			intent.putExtra("OfferID",offer.getOfferId());
			
			startActivity(intent);
		}
	}


	@Override
	public void onExecutorFinished()
	{
	 	// A pending notification offer is opened once. If it is not in the current list, index 0
	 	// is used, and offer_id is cleared afterwards.
	 	if (!MainActivity.offer_id.equals(""))
    	{
    		int i=0;
	    	for (Offer off:mListOffers)
			{
	    		if (off.getOfferId().equals(MainActivity.offer_id))
	    		{
	    			i = mListOffers.indexOf(off);
	    			break;
	    		}
			}
	    	
				Intent intent = new Intent(MerchantOffersActivity.this, OfferDetailActivity.class);
				intent.putExtra("OfferIndex", i);
				
				startActivity(intent);			
    		MainActivity.offer_id="";
    	}
	 	
	
	
	}


	@Override
	public void onTaskFinished(TaskExecutor completedExecutor, TaskResult result)
	{
	}
	
	@Override
	public void onExecutorProgress(TaskExecutor completedExecutor,
			TaskResult result)
	{
		if (result.isResult())
		{
			OfferDetails response = (OfferDetails) result
					.getResultObject();
		}
	}
	
	@Override
	public void onExecutorError(TaskResult result) 
	{
			// Failures are only shown to the user as a long toast.
			Toast.makeText(this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
		
	}
	@Override
	protected void onResume()
	{
		
		// Registers this screen with the app before resuming; onDestroy releases the registration.
		MyApp.getApp().setCurrentActivity(this);

		super.onResume();
	}
	 @Override
	    protected void onDestroy   ()
	    {

			MyApp.getApp().clearReferences(this);

	        super.onDestroy();
	    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) 
	{
		
		// Swaps the list to the selected type's offers. setCurrentItem keeps the tabs in step when
		// handleTouch changes the tab.
		this.selectedTabIndex = position;
		String s = mapList.get(position);
		mListOffers = offersMap.get(s);
		offerAdapter = new OfferAdapter(this, mListOffers);
		vListView.setAdapter(offerAdapter);		
		offerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem( this.selectedTabIndex );		
	}
	
	
	
	
	    /**
	     * Swipe threshold in pixels: going from x=100 to x=300 gives deltaX 200, which counts as a
	     * right swipe to the previous tab.
	     */
	    static final int MIN_DISTANCE = 150;
	     private float x1,x2;
	     private float y1, y2;
		 // Horizontal swipes switch tabs; a right swipe on the first tab opens the menu
		 public boolean handleTouch(View v,MotionEvent touchevent) 
		 {
		        // A vertical move over 150 wins and is passed on unhandled. A horizontal move
		        // changes tab, or opens the menu when already on the first tab. A short tap closes
		        // an open menu, or otherwise passes through.
		        switch (touchevent.getAction()) 
		        {
		            // when user first touches the screen we get x and y coordinate
		            case MotionEvent.ACTION_DOWN: 
		            {
		                x1 = touchevent.getX();
		                y1 = touchevent.getY();
		                // Turning clicks off on press is part of how the gesture is consumed here.
		                v.setClickable(false);
		                break;
		            }
		            case MotionEvent.ACTION_UP: 
		            {
		                x2 = touchevent.getX();
		                y2 = touchevent.getY();
		               
		                float deltaX = x2 - x1;
		                float deltaY = y2 - y1;
		                
		                if (Math.abs(deltaY) >  MIN_DISTANCE)
		                {
		                	// Vertical Swipe
		                	return false;
		                }
		                else
		                if (Math.abs(deltaX) >  MIN_DISTANCE)
		                {
		                	 if (x2 > x1)
		                     { 
		                     	
		                     	if (this.selectedTabIndex-1  >= 0)
		                     	{
		                     		this.selectedTabIndex -=1;    			
		                     		this.onPageSelected(this.selectedTabIndex);
		                     	}
		                     	else
		                     	{
		                     		MainActivity.getMainActivity().getMenu().showMenu(true);
		                     	}
		                     } 
		                     else 
		                     { 
		                     	// A left swipe on the last tab does nothing, since the count is
		                     	// mapList's size.
		                     	if (this.selectedTabIndex + 1 < mViewPager.getAdapter().getCount())
		                     	{
		                     		this.selectedTabIndex +=1 ; 
		                     		this.onPageSelected(this.selectedTabIndex);
		                     	}
		                     } 	 
		                }
		                else
		                {
		                	if (MainActivity.getMainActivity().getMenu().isMenuShowing())
		                	{
		                		MainActivity.getMainActivity().getMenu().showContent();
		                	}
		                	else return false;
		                }

		                break;
		            }
		            default:
		            {
		            	return false;
		            }
		        }
		        
		    return true;
		 }	

	    /**
	     * Pages have no views: instantiateItem returns null, so the tabs only serve as headers and
	     * the list below shows the content. Each tab title is the type text of the first offer in
	     * its group.
	     */
	    class OfferTypesPagerAdapter extends PagerAdapter
	    {
	        @Override
	        public int getCount()
	        {
	            return mapList.size();
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object o)
	        {
	            return o == view;
	        }

	        @Override
	        public CharSequence getPageTitle(int position)
	        {
	        	List<Offer> mList = offersMap.get(mapList.get(position));
	        	Offer offer = mList.get(0);
	            return offer.getOfferTypeText();
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position)
	        {

	            return null;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object)
	        {
	            // The null check matches instantiateItem, which returns null for every page.
	            if (object != null) container.removeView((View) object);
	        }
	    }	
}
