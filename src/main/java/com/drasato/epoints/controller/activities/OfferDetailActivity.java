/*
 * Shows one offer: its name and image, a tab of text details, a tab of branch markers on a map,
 * and a share button. onCreate picks the offer from DataManager according to which intent extra is
 * present, then runs a GetEoffersDetailsTask. The screen stays unfilled until onExecutorProgress
 * receives the OfferDetails. That callback stores the details on the offer first, then builds the
 * tabs and the name and image, since each of those reads the details through currentOffer. The
 * saved state Bundle is held in a field because the tabs it restores are only created after the
 * task replies.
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
import android.widget.Toast;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.fragments.tabs.MapFragment;
import com.drasato.epoints.controller.fragments.tabs.TextFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetEoffersDetailsTask;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.model.server_models.OfferDetails;
import com.drasato.epoints.other.helpers.TabFragmentActivity;
import com.drasato.epoints.other.helpers.TabInfo;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailActivity extends TabFragmentActivity implements View.OnClickListener, TaskExecutorCallback {

	/**
	 * Intent extra keys. OFFER_ID takes precedence over MERCHANT_ID when both are present, and
	 * OFFER_INDEX is read in every case.
	 */
	public static final String OFFER_ID = "OfferID";
	public static final String MERCHANT_ID = "MerchantID";
	public static final String OFFER_INDEX = "OfferIndex";

	private WebImageView vItemImage;
	private TextView vItemName, vTitle;
	private Button btnShareOffer;

	private List<Offer> offersList = new ArrayList<Offer>();
	private Offer currentOffer;
	private int mOfferIndex;

    private Bundle actSavedInstance;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);

		initTitleBar();
		// Read before the branches below. getInt gives 0 when the key is absent, so the last two
		// branches would then look up offer "0".
		mOfferIndex = getIntent().getExtras().getInt(OFFER_INDEX);

		if (getIntent().hasExtra(OFFER_ID)) {

			Log.d("OfferDetailActivity", "Get Offer By ID: " + getIntent().getExtras().getString(OFFER_ID));
			currentOffer = DataManager.getInstance().getOfferById(getIntent().getExtras().getString(OFFER_ID));

		} else if (getIntent().hasExtra(MERCHANT_ID)) {

			// In the merchant branch the list comes from the merchant's profile, but the current
			// offer is still looked up globally by the index text. For example, index 7 becomes
			// the id "7".
			Merchant merchant = DataManager.getInstance().getMerchantByID(getIntent().getExtras().getInt(MERCHANT_ID));
			offersList = merchant.getMerchantProfile().getMerchantOffers();
			currentOffer = DataManager.getInstance().getOfferById(mOfferIndex + "");

		} else {

			offersList = DataManager.getInstance().getOffers();
			currentOffer = DataManager.getInstance().getOfferById(mOfferIndex + "");
		}

		btnShareOffer = (Button) findViewById(R.id.btnShareOffer);
        // Hidden until the details arrive with a hyperlink that is not blank, since sharing sends
        // that link.
        btnShareOffer.setVisibility(View.GONE);
		btnShareOffer.setOnClickListener(this);

        // Kept for onExecutorProgress, which builds the tab host and restores the selected tab
        // only after the details task reports back.
        actSavedInstance = savedInstanceState;
        // Load the offer details; the views are filled in when the task reports back
        GetEoffersDetailsTask getEoffersDetailsTask = new GetEoffersDetailsTask(DataManager.getInstance().getCard(), currentOffer);
        // This activity is the callback, so results come back through onExecutorProgress and
        // errors through onExecutorError below.
        TaskExecutor taskExecutor = new TaskExecutor(this,this);
        taskExecutor.addTask(getEoffersDetailsTask);
        taskExecutor.execute();
	}

	/**
	 * Needs currentOffer to carry its OfferDetails, so it runs only from onExecutorProgress after
	 * they are set. The header title shows the offers menu label, while the offer's own name goes
	 * to the item name view.
	 */
	private void initializeItemNameAndImage() {
		vItemImage = (WebImageView) findViewById(R.id.item_image);
		vItemName = (TextView) findViewById(R.id.item_name);
		vTitle = (TextView) findViewById(R.id.tv_title);

		String itemName = currentOffer.getOfferName();
		vItemName.setText(itemName);
		vTitle.setText(R.string.txt_menu_offers);

		String itemImageUrl = currentOffer.getOfferDetails().getOfferImage();
		// An image loading failure is only printed, so the name and the rest of the screen still
		// appear.
		try {
			vItemImage.setImageUrl(itemImageUrl, R.drawable.placeholder);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag is "0" or "1" as set in initialiseTabHost. It is read back through
		// actSavedInstance once the details arrive.
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab selected
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both title buttons report to onClick, which acts on the list button only; the compose button
	 * has no branch there.
	 */
	private void initTitleBar() {
		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton) findViewById(R.id.btn_compose);

		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}

	/**
	 * Builds two tabs in order: tag "0" holds a TextFragment given the offer's detail text, and
	 * tag "1" holds a MapFragment given branch markers. It reads getOfferDetails, so it must run
	 * after the details task has stored them.
	 */
	@Override
	protected void initialiseTabHost(Bundle args) {

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		String itemDetails = currentOffer.getOfferDetails().getOfferDetails();
			// When a saved state Bundle exists, it is reused as the first tab's arguments, so the
			// ITEM_DETAILS entry is added to it.
			if (args == null) {
				args = new Bundle();
			}
			args.putCharSequence("ITEM_DETAILS", itemDetails);

			TabInfo tabInfo;
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("0").setIndicator("Tab 1");
			tabInfo = new TabInfo("Tab1", getResources().getString(R.string.tab_details), TextFragment.class, args);
			TabInfo.AddTab(this, mTabHost, tabSpec, tabInfo);
			this.mapTabInfo.add(tabInfo);

            ArrayList<MarkerOptions> lstMarkerOptions = new ArrayList<MarkerOptions>();

            // Each branch location becomes one pin marker, titled with its branch address.
            for (Location loc : currentOffer.getOfferDetails().getLocations()) {

                try {
                    // A location whose latitude or longitude text is not a number throws
                    // NumberFormatException and is skipped, so that branch simply has no marker.
                    LatLng latlng = new LatLng(Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latlng)
                            .title(loc.getBranchAddress())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

                    lstMarkerOptions.add(markerOptions);

                } catch (NumberFormatException ignored) {
                }
            }

            // A fresh Bundle, so the map tab does not also receive the details text.
            args = new Bundle();

            // MarkerOptions is Parcelable, which lets the marker list travel in the Bundle.
            args.putParcelableArrayList("locations", lstMarkerOptions);
            tabSpec = mTabHost.newTabSpec("1").setIndicator("Tab 2");
            tabInfo = new TabInfo("Tab2", getResources().getString(R.string.tab_map), MapFragment.class, args);
            TabInfo.AddTab(this, mTabHost, tabSpec, tabInfo);
            this.mapTabInfo.add(tabInfo);

			// Tab changes go to the listener this activity inherits from TabFragmentActivity.
			mTabHost.setOnTabChangedListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_list)
			finish();
		if (v.getId() == R.id.btnShareOffer) {
			shareOffer();
		}
	}

    /**
     * Sends plain text through the system chooser. The subject is the app name, and the body is
     * the offer name, a fixed phrase, then the hyperlink, for example "Summer Deal. More details
     * visit this link " followed by the URL. Any exception is swallowed, so a failure shows
     * nothing to the user.
     */
    private void shareOffer() {
        try {

            String shareBody;
            String appName = getResources().getString(R.string.app_name);
            shareBody = currentOffer.getOfferName() + ". More details visit this link ";
            String offerUrl = currentOffer.getOfferDetails().getHyperlink();

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + offerUrl);
            startActivity(Intent.createChooser(sharingIntent, "Select app to share"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same message as shareOffer, but setPackage limits the send to one fixed app
     * package.
     */
    private void shareOfferToMessenger() {
        try {

            String shareBody;
            String appName = getResources().getString(R.string.app_name);
            shareBody = currentOffer.getOfferName() + ". More details visit this link ";
            String offerUrl = currentOffer.getOfferDetails().getHyperlink();

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + offerUrl);

            sharingIntent.setPackage("com.facebook.orca");

            startActivity(Intent.createChooser(sharingIntent, "Select app to share"));

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity with MyApp as the current one before the framework resume;
        // onDestroy below hands it to clearReferences.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

    /***************************************************************************************************************************
     * Task Executor function
     ***************************************************************************************************************************/


    @Override
    public void onExecutorFinished() {

    }

    /**
     * Empty, like onExecutorFinished: the single task's result is handled in onExecutorProgress.
     */
    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult taskResult) {

    }

    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult taskResult) {

        // Only successful results from the details task are acted on.
        if (taskResult.isResult()) {
            if (taskResult.getOwner() instanceof GetEoffersDetailsTask) {
                OfferDetails offerDetails= (OfferDetails) taskResult.getResultObject();

                // Stored first because everything below reads the details through currentOffer.
                currentOffer.setOfferDetails(offerDetails);
                // A hyperlink made only of spaces counts as blank, so the share button stays
                // hidden.
                if (!offerDetails.getHyperlink().trim().equals("")) {
                    btnShareOffer.setVisibility(View.VISIBLE);

                }

                // The tab host must exist before the next line can select the saved tab by its
                // tag.
                initialiseTabHost(actSavedInstance);

                if (actSavedInstance != null)
                    mTabHost.setCurrentTabByTag(actSavedInstance.getString("tab")); // set the tab as per the saved state

                // The header views and the inherited view pager are set up only after the tabs
                // exist.
                initializeItemNameAndImage();
                intialiseViewPager();
            }
        }
    }

    @Override
    public void onExecutorError(TaskResult taskResult) {
        // Shows the task's error description in a long toast. The tabs and header stay empty,
        // because they are built only on a successful result.
        Toast.makeText(this, taskResult.getErrorDesc(), Toast.LENGTH_LONG).show();
    }
}
