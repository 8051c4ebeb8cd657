/*
 * Shows one deal from DataManager's deal list, picked by the DEAL_INDEX int extra of the launching
 * intent, with a header holding its name and logo, a details text tab and a map tab of branch
 * pins. onCreate reads the index before building the tabs and the header, because both look the
 * deal up by mDealIndex. The tab host is built before the saved tab tag is restored. When the deal
 * has a URL, a header button opens it in a browser, and onResume and onDestroy register and clear
 * this activity with the app object.
 */
package com.drasato.epoints.controller.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.drasato.epoints.model.server_models.Deal;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.other.helpers.TabFragmentActivity;
import com.drasato.epoints.other.helpers.TabInfo;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;

public class DealDetailActivity extends TabFragmentActivity implements
		View.OnClickListener {
	/**
	 * Extra key whose int value is the deal's position in DataManager.getInstance().getDeals().
	 */
	public static final String DEAL_INDEX = "DealIndex";
	private int mDealIndex;
	private Button vDealUrl;

	private TextView vItemName;
	private WebImageView vItemImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		initTitleBar();

		Bundle args = getIntent().getExtras();
		// The intent must carry extras; if this key alone is missing, getInt returns 0 and the
		// first deal is shown.
		mDealIndex = args.getInt(DealDetailActivity.DEAL_INDEX);

		// Must run before setCurrentTabByTag below, which needs the tabs to exist.
		initialiseTabHost(savedInstanceState);
		if (savedInstanceState != null) {
			// set the tab as per the saved state
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		initializeItemNameAndImage();
		intialiseViewPager();
	}

	private void initializeItemNameAndImage() {
		this.vItemImage = (WebImageView) this.findViewById(R.id.item_image);
		this.vItemName = (TextView) this.findViewById(R.id.item_name);

		String itemName = DataManager.getInstance().getDeals().get(mDealIndex)
				.getDealName();
		this.vItemName.setText(itemName);
		((TextView) findViewById(R.id.tv_title))
		.setText(R.string.txt_menu_deals);

		Deal deal = DataManager.getInstance().getDeals().get(mDealIndex);
		String itemImageUrl = deal.getDealDetails().getDealLogo();
		// A failed logo load is only logged, so the name and buy button below are still set up.
		try {
			vItemImage
					.setImageUrl(itemImageUrl, R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vDealUrl = (Button) this.findViewById(R.id.header_button);
		// The buy button is shown and wired only for a non-empty URL; otherwise it keeps the
		// visibility given by the layout.
		if (!deal.getDealDetails().getDealUrl().equals("")) {
			vDealUrl.setVisibility(View.VISIBLE);
			vDealUrl.setText(getResources().getString(R.string.deal_buy_now));
			vDealUrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The deal is looked up again when clicked, so the URL comes from the list as
					// it is at click time.
					Deal deal = DataManager.getInstance().getDeals()
							.get(mDealIndex);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(deal.getDealDetails().getDealUrl()));
					startActivity(browserIntent);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag ("0" or "1", set in initialiseTabHost) is read back in onCreate after the
		// activity is recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																// selected
		super.onSaveInstanceState(outState);
	}

	/**
	 * Initialise title bar.
	 */
	private void initTitleBar() {

		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton) findViewById(R.id.btn_compose);

		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}

	@Override
	protected void initialiseTabHost(Bundle args) {
		// A TabHost used outside a TabActivity needs setup() before any tab is added.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		String itemDetails = DataManager.getInstance().getDeals()
				.get(mDealIndex).getDealDetails().getDealDetails();
		// On first launch there is no saved state, so a fresh Bundle is made; after recreation the
		// saved-state bundle itself gets the details text added.
		if (args == null) {
			args = new Bundle();
		}
		args.putCharSequence("ITEM_DETAILS", itemDetails);
		TabHost.TabSpec tabSpec;
		TabInfo tabInfo;

		// These tags are what onSaveInstanceState stores and onCreate restores.
		tabSpec = mTabHost.newTabSpec("0").setIndicator("Tab 1");
		tabInfo = new TabInfo("Tab1", getResources().getString(R.string.tab_details),
				TextFragment.class, args);
		TabInfo.AddTab(this, mTabHost, tabSpec, tabInfo);
		mapTabInfo.add(tabInfo); // this can be used later to get reference to
									// the instances of each tab.

		// get marker options to pass to the map fragment
		ArrayList<MarkerOptions> lstMarkerOptions = new ArrayList<>();
		// Each location with parseable coordinates becomes a pin; for example, a branch with
		// latitude text that is not a number is left off while the others still show.
		for (Location loc : DataManager.getInstance().getDeals()
				.get(mDealIndex).getDealDetails().getLocations()) {
			try {
				LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()),
						Double.parseDouble(loc.getLongitude()));
				MarkerOptions mo = new MarkerOptions().position(latlng)
						.title(loc.getBranchAddress())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_pin));
				lstMarkerOptions.add(mo);
			} catch (NumberFormatException ex) {
				// coordinates are not valid numbers; skip this location.
			}
		}
		// The map tab gets its own bundle, holding only the "locations" list and not the details
		// text.
		args = new Bundle();
		args.putParcelableArrayList("locations", lstMarkerOptions);

		tabSpec = mTabHost.newTabSpec("1").setIndicator("Tab 2");
		tabInfo = new TabInfo("Tab2", getResources().getString(R.string.tab_map),
				MapFragment.class, args);
		TabInfo.AddTab(this, mTabHost, tabSpec, tabInfo);
		mapTabInfo.add(tabInfo);
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_list is handled; btn_compose is wired to this listener but its clicks do
		// nothing here.
		switch (v.getId()) {
		case R.id.btn_list:
			finish();
			break;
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
}
