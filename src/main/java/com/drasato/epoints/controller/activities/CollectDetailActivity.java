/*
 * Shows one collect entry chosen by the COLLECT_INDEX extra from DataManager's collects: its name,
 * image and two tabs. The tabs are a text tab with the details and a map tab with a marker for
 * each branch location that parses. initialiseTabHost builds tab specs tagged "0" and "1" and adds
 * their TabInfo to mapTabInfo. onSaveInstanceState stores the current tag so onCreate can restore
 * the tab after the activity is recreated. The share button stays hidden.
 */
package com.drasato.epoints.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.drasato.epoints.controller.fragments.tabs.TextFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.model.server_models.Collect;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.helpers.TabFragmentActivity;
import com.drasato.epoints.other.helpers.TabInfo;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;

public class CollectDetailActivity extends TabFragmentActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key; the caller must put an int index that is valid for DataManager's collects
	 * list.
	 */
	public static final String COLLECT_INDEX = "CollectIndex";
	private int mCollectIndex;
	private Collect collect;
	private WebImageView vItemImage;
	private TextView vItemName;
	private Button vShareButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		initTitleBar();
		vShareButton = (Button)findViewById(R.id.btnShareOffer);
		vShareButton.setVisibility(View.GONE);
		mCollectIndex = this.getIntent().getExtras().getInt(COLLECT_INDEX);
		collect = DataManager.getInstance().getCollects().get(mCollectIndex);
		// Tabs must exist before the saved tag is restored, since tags "0" and "1" are created
		// only here.
		initialiseTabHost(savedInstanceState);
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		initializeItemNameAndImage();
		intialiseViewPager();
	}

	private void initializeItemNameAndImage() {
		vItemImage = (WebImageView)findViewById(R.id.item_image);
		vItemName = (TextView)findViewById(R.id.item_name);
		String itemName = collect.getCollectName();
		vItemName.setText(itemName);
		TextView vTitle=(TextView)findViewById(R.id.tv_title);
		vTitle.setText(R.string.txt_menu_collect);
		String itemImageUrl = collect.getCollectDetails().getCollectImage();
		try{
			// Image loading errors are printed and ignored, so the name still shows with no image.
			vItemImage.setImageUrl(itemImageUrl,R.drawable.placeholder);
		}catch(Exception ex){
			ex.printStackTrace();		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate through setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}
	
	private void initTitleBar() {
		ImageButton btnList = (ImageButton)findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton)findViewById(R.id.btn_compose);
		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}
	
	protected void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		Log.d("EMP_APP", "Current Collect: "+collect);
		String itemDetails = collect.getCollectDetails().getCollectDetails();
		// On recreation the saved-state bundle itself is reused, so ITEM_DETAILS is added to it; a
		// new bundle is made only when none is passed.
		if(args == null) {
			args = new Bundle();
		}
		args.putCharSequence("ITEM_DETAILS", itemDetails);
		TabInfo tabInfo = null;
		// These tags are what onSaveInstanceState stores and onCreate restores.
		TabHost.TabSpec tSpec = mTabHost.newTabSpec(0+"");
		tSpec.setIndicator("Tab 1");
		tabInfo = new TabInfo("Tab1",getResources().getString(R.string.tab_details),  TextFragment.class, args);
		TabInfo.AddTab(this, this.mTabHost,tSpec, tabInfo);
		this.mapTabInfo.add(tabInfo);
		
		ArrayList<MarkerOptions> lstMarkerOptions = new ArrayList<MarkerOptions>();
		// A location whose latitude or longitude isn't a number, such as "abc", throws
		// NumberFormatException and gets no marker; the others still show.
		for(Location loc : collect.getCollectDetails().getLocations()) {
			try {
				LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));
				MarkerOptions mo = new MarkerOptions().position(latlng).title(loc.getBranchAddress()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
				lstMarkerOptions.add(mo);
			}
			catch(NumberFormatException ex) {
				continue;
			}
		}
		
		// A fresh bundle, so the map tab receives only the location markers.
		args = new Bundle();
		args.putParcelableArrayList("locations", lstMarkerOptions);
		tSpec = mTabHost.newTabSpec(1+"");
		tSpec.setIndicator("Tab 2");
		tabInfo = new TabInfo("Tab2",getResources().getString(R.string.tab_map),  MapFragment.class, args);
		TabInfo.AddTab(this, this.mTabHost,tSpec, tabInfo);
		this.mapTabInfo.add(tabInfo);

		// This activity handles tab switches itself.
		mTabHost.setOnTabChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_list:
			// Only the list button closes the screen; compose clicks do nothing.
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
	
	
	private void shareCollect()
	{
		try{
			String shareTitle = getResources().getString(R.string.app_name);
			String shareMessage = collect.getCollectName()+". More details visit this link ";
			String shareUrl = collect.getCollectDetails().getHyperlink();
			final Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		    share.putExtra(Intent.EXTRA_TEXT, shareMessage + shareUrl);
		    startActivity(Intent.createChooser( share, "Select app to share"));
	      }
		catch (Exception e)
		{
			
		}
	}
}
