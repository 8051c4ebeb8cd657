/*
 * Shows one merchant's detail screen. It looks up the merchant from the id passed in the launching
 * intent, then queues profile, branch-image and e-offer requests on a TaskExecutor that has this
 * activity as its callback. Only when the executor reports completion does it fill the header and
 * build the tab pager. The tab set lives in the shared tabs array, which the pager adapter
 * rebuilds from the profile flags and branch images. Titles and fragments are then looked up by
 * position in that array.
 */
package com.drasato.epoints.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.fragments.stores.BalanceFragment;
import com.drasato.epoints.controller.fragments.stores.GalleryFragment;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.drasato.epoints.controller.fragments.tabs.TextFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetBranchImagesTask;
import com.drasato.epoints.controller.tasks.GetMerchantEoffersTask;
import com.drasato.epoints.controller.tasks.GetMerchantProfileTask;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.MerchantProfile;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailActivity extends FragmentActivity implements  View.OnClickListener, TaskExecutorCallback {

	/**
	 * Stays 0 when the intent lacks the extra; merchant then remains null and onCreate finishes
	 * the activity.
	 */
	private int merchant_id = 0;
	/**
	 * Intent extra key under which callers pass the merchant id that onCreate reads.
	 */
	public static final String MERCHANT_ID = "MERCHANT_ID";
	private Merchant merchant;
	private WebImageView vItemImage;
	private WebImageView vImageBanner;
	private TextView vItemBalance;
	private TextView vItemName;
	private Button vOfferButton;

	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;

	private int pages_count = 2;
	private JSONObject json_cards;
	private JSONObject json_branches;
	private JSONObject json_map;
	private JSONObject json_rewards;
	private JSONObject json_gallery;

	private boolean isBalance = false;
	private boolean isReward = false;
	private boolean isGallery = false;
	/**
	 * Ordered list of {Title, Enabled} objects, one per pager tab; an index here is the pager
	 * position used by getPageTitle and getItem, and getCount replaces the array on each call.
	 */
	private JSONArray tabs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store_detail);

		// Without the extra, merchant stays null and the activity closes at once, before any view
		// or task is set up.
		if (getIntent() != null && getIntent().hasExtra(MERCHANT_ID)) {

			merchant_id = getIntent().getIntExtra(MERCHANT_ID, 0);
			merchant = DataManager.getInstance().getMerchantByID(merchant_id);
		}

		if (merchant == null) {
			finish();
		} else {

			// The offer button stays hidden until initializeSomeViews finds a profile that reports
			// an offer.
			vOfferButton = (Button)findViewById(R.id.header_button);
			vOfferButton.setVisibility(View.GONE);
			initTitleBar();
			// The activity is handed to the executor both as context and as the
			// TaskExecutorCallback it implements; the header and tabs are built only in
			// onExecutorFinished.
			TaskExecutor taskExecutor = new TaskExecutor(StoreDetailActivity.this, StoreDetailActivity.this);
			GetBranchImagesTask getBranchImagesTask = new GetBranchImagesTask(DataManager.getInstance().getCard(), merchant);
			getBranchImagesTask.setCashable(false);
            GetMerchantProfileTask getMerchantProfileTask = new GetMerchantProfileTask(DataManager.getInstance().getCard(), merchant);
            getMerchantProfileTask.setCashDuration(0);
			// A non-empty card token sets isBalance here; getCount sets it again from the
			// profile's card flag.
			if (!DataManager.getInstance().getCard().getToken().equals("")) {
				isBalance = true;
			}
			// Tasks are queued in the order profile, branch images, e-offers, and none of them is
			// started until execute is called.
			taskExecutor.addTask(getMerchantProfileTask);
			taskExecutor.addTask(getBranchImagesTask);

			GetMerchantEoffersTask getMerchantEoffersTask = new GetMerchantEoffersTask(DataManager.getInstance().getCard(), merchant);
			taskExecutor.addTask(getMerchantEoffersTask);
			taskExecutor.execute();

		}
	}

	/**
	 * Fills the header and creates the tab pager from what the tasks stored on merchant. When no
	 * profile was loaded, the name and logo fall back to the merchant's own fields and the balance
	 * and banner to empty text.
	 */
	private void initializeSomeViews() {
		vItemImage = (WebImageView) findViewById(R.id.item_image);
		vImageBanner =  (WebImageView) findViewById(R.id.item_banner);
		vItemName = (TextView) findViewById(R.id.item_name);
		vItemBalance = (TextView) findViewById(R.id.item_balance);

		TextView txtTitle = (TextView)findViewById(R.id.tv_title);

		String itemName = merchant.getMerchantProfile() == null ? merchant.getMerchantName() : merchant.getMerchantProfile().getMerchantName();
		String itemBalance = merchant.getMerchantProfile() == null ? "" : merchant.getMerchantProfile().getBalance();
		txtTitle.setText(itemName);
		vItemName.setText(itemName);
		vItemBalance.setText("Balance: " + itemBalance);
		// The balance view is only made visible for a value other than empty or "0"; for example a
		// balance of "120" shows "Balance: 120".
		if (!itemBalance.equals("") && !itemBalance.equals("0")) {
			vItemBalance.setVisibility(View.VISIBLE);
		}
		String itemImageUrl  = merchant.getMerchantProfile() == null ? merchant.getMerchantLogo() : merchant.getMerchantProfile().getMerchantLogo();
		String itemImageBanner  = merchant.getMerchantProfile() == null ? "" : merchant.getMerchantProfile().getMerchantBanner();

		// Exceptions from loading either image are printed and swallowed, so the rest of the
		// screen is still built.
		try {
			vItemImage.setImageUrl(itemImageUrl, R.drawable.placeholder);
			vImageBanner.setImageUrl(itemImageBanner, R.drawable.bg_detail);
		} catch (Exception e) {
			e.printStackTrace();
		}

		vOfferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreDetailActivity.this, MerchantOffersActivity.class);
				// The offers screen receives the id under the key "MerchantID", not under the
				// MERCHANT_ID key this activity reads.
				intent.putExtra("MerchantID", merchant_id);
				startActivity(intent);
			}
		});
		if ( merchant.getMerchantProfile() != null )
			if (merchant.getMerchantProfile().isHasOffer())
				vOfferButton.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ColorA));
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.ColorL));
        // The adapter is set before setViewPager so the tab strip can read the page count and
        // titles from it.
        mViewPager.setAdapter(new DetailsPagerAdapter(getSupportFragmentManager()));
        mSlidingTabLayout.setViewPager(mViewPager);
	}


	private void initTitleBar() {

		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton) findViewById(R.id.btn_compose);

		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}


	/**
	 * Maps pages through the tabs array rather than fixed positions, so the fragment for a page
	 * depends on the title stored at its index.
	 */
	class DetailsPagerAdapter extends FragmentPagerAdapter {

		public DetailsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount_original() {
			int count = pages_count;
			if (isBalance) {
				count++;
			}
			if (isGallery) {
				count++;
			}
			if (isReward) {
				count++;
			}
			return count;
		}

		@Override
		public int getCount() {
			if (tabs != null) {
				tabs= null;
			}
			tabs = new JSONArray(); //  indexed tabs with array
			try {
				if (merchant.getMerchantProfile().isHasCard()) {
					isBalance = true;
					json_cards = new JSONObject();
					json_cards.put("Title", getResources().getString(R.string.tab_balance));
					json_cards.put("Enabled", true);
					tabs.put(json_cards);
				}
				json_branches = new JSONObject();
				json_branches.put("Title", getResources().getString(R.string.tab_branches));
				json_branches.put("Enabled", true);
				tabs.put(json_branches);

				json_map = new JSONObject();
				json_map.put("Title", getResources().getString(R.string.tab_map));
				json_map.put("Enabled", true);
				tabs.put(json_map);

				if (merchant.getMerchantProfile().isHasReward()) {
					isReward = true;
					json_rewards = new JSONObject();
					json_rewards.put("Title", getResources().getString(R.string.tab_rewards));
					json_rewards.put("Enabled", true);
					tabs.put(json_rewards);
				}

				if (merchant.getBranchImages().size() > 0) {
					isGallery = true;
					json_gallery = new JSONObject();
					json_gallery.put("Title", getResources().getString(R.string.tab_gallery));
					json_gallery.put("Enabled", true);
					tabs.put(json_gallery);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return tabs.length();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			try {
				JSONObject json = tabs.getJSONObject(position);
				if (json.getBoolean("Enabled")) {
					return json.getString("Title");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return "";
		}


		@Override
		public Fragment getItem(int position) {

			MerchantProfile merch_profile = merchant.getMerchantProfile();
			Fragment f = null;
			Bundle args = new Bundle();
			String tab_n = "";
			try {
				JSONObject json = tabs.getJSONObject(position);
				tab_n = json.getString("Title");
                if (tab_n.equals(getResources().getString(R.string.tab_balance))) {
                    f = new BalanceFragment();
                    args.putInt("MerchantID", merchant_id);

                } else if (tab_n.equals(getResources().getString(R.string.tab_branches))) {
                    f = new TextFragment();
					args.putInt("ITEM_MERCHANT_ID", merchant_id);
					// Branches and rewards both use TextFragment and differ only in the key under
					// which the whole profile is passed.
					args.putSerializable("ITEM_MERCHANT_BRANCHES", merch_profile);
                } else if (tab_n.equals(getResources().getString(R.string.tab_map))) {
                    // The maps library is initialized before BitmapDescriptorFactory is used to
                    // build the pin icons below.
                    MapsInitializer.initialize(getApplicationContext());
                    List<Location> locations = DataManager.getInstance().getLocationBy(-1, merchant_id);
                    ArrayList<MarkerOptions> lstMarkerOptions = new ArrayList<MarkerOptions>();
                    for (Location loc : locations) {
                        try {
                            LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));
                            MarkerOptions mo = new MarkerOptions()
                                    .position(latlng)
                                    .title(loc.getBranchAddress())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                            lstMarkerOptions.add(mo);
                        } catch (NumberFormatException nfe) {
                            // locations with invalid coordinates are skipped
                        }
                    }
                    f = new MapFragment();
                    // Only locations whose coordinates parsed are passed on; if none parsed, the
                    // map gets an empty list.
                    args.putParcelableArrayList("locations", lstMarkerOptions);
                } else if (tab_n.equals(getResources().getString(R.string.tab_rewards))) {
					args.putInt("ITEM_MERCHANT_ID", merchant_id);
					args.putSerializable("ITEM_MERCHANT_REWARDS", merch_profile);
					f = new TextFragment();
				} else if (tab_n.equals(getResources().getString(R.string.tab_gallery))) {
					f = new GalleryFragment();
					args.putInt("MERCHANT_ID", merchant_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			f.setArguments(args);
			return f;
		}

	}

	@Override
	public void onClick(View view) {

		// The list button closes the screen; the compose button has a case but no action.
		switch (view.getId()) {
		case R.id.btn_list:
			finish();
			break;
		case R.id.btn_compose:
			break;
		}
	}

	@Override
	public void onExecutorProgress(TaskExecutor executor, TaskResult result) {

	}

	@Override
	public void onExecutorFinished() {
		// The header and tab pager are created only here, once the executor reports it has
		// finished, so they can use the loaded profile and branch images.
		initializeSomeViews();

	}

	@Override
	public void onTaskFinished(TaskExecutor executor, TaskResult result) {

        // Only successful results are handled here; onExecutorError shows an error's description
        // as a toast.
        if ( result.isResult()) {

            if ( result.getOwner() instanceof  GetMerchantProfileTask ) {
                Log.d("EMP_APP", "Merchant Add Card: "+ merchant.getMerchantProfile().isHasCard());
            }

            if ( result.getOwner() instanceof GetMerchantEoffersTask) {
                // The e-offers task's result object is used as its list of offers and stored on
                // the profile, where later readers of the merchant can find it.
                List<Offer> lstOffer = (List<Offer>)result.getResultObject();
                // A failed profile request leaves no profile to hold the offers.
                if (merchant.getMerchantProfile() != null)
                    merchant.getMerchantProfile().setMerchantOffers(lstOffer);
            }

        }
	}

	@Override
	public void onExecutorError(TaskResult result) {
		Toast.makeText(this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		// Registers this as the app's current activity before the framework resume runs; onDestroy
		// clears that reference again.
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}

	private void updateTab(String tab_caption, boolean enabled ) {

		try {
			JSONObject json = null;
			for (int i = 0; i < tabs.length(); i++) {
				json = tabs.getJSONObject(i);
				if (json.getString("Title").equals(tab_caption)) {
					json.put("Enabled", enabled);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
