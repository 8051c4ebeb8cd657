/*
 * Hosts the app's main screen, which is a content fragment under a sliding menu. Login runs as a
 * child activity, and its result comes back through onActivityResult. onCreate does the setup in
 * this order: it stores the static instance that other screens reach through getMainActivity,
 * registers for location updates, handles a launch from an offer notification, builds the menu,
 * starts login and schedules the daily offer alarm. The static offer_id carries a notification's
 * offer id on to later screens, which clear it after use. The menu fragment and the static menu
 * are shared with other screens.
 */
package com.drasato.epoints.controller.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.epoints.ae.fivestar.R;
import com.slidingmenu.lib.SlidingMenu;
import com.drasato.epoints.controller.fragments.MenuFragment;
import com.drasato.epoints.controller.fragments.StoresFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.managers.UserPereferencesManager;
import com.drasato.epoints.controller.receiver.BackgroundOfferUpdatesReceiver;
import com.drasato.epoints.controller.receiver.LocationChangedReceiver;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.other.enums.UserMode;
import com.drasato.epoints.other.receivers.NetworkChangeReceiver;
import com.yelp.android.webimageview.ImageLoader;

import java.util.Calendar;

public class MainActivity extends FragmentActivity
{
	
	public static final int REQUEST_LOGIN = 1;
	/**
	 * -1 is the same value as Activity.RESULT_OK, so a child that finishes with RESULT_OK also
	 * lands in the exit branch of onActivityResult.
	 */
	public static final int RESPONSE_EXIT_APP = -1;
	public static final int RESPONSE_LOGIN_SUCCEEDED = 1;
	public static final int RESPONSE_LOGIN_SKIP = 2;
	public static final int request_Code_stores = 3000;
	/**
	 * Set in onCreate and never cleared; MerchantOffersActivity reads it through getMainActivity
	 * to open the menu.
	 */
	private static MainActivity mainActivity;	
	public static SlidingMenu menu;
	private Fragment mContent;
	public MenuFragment menuFragment;
	/**
	 * 3000 + 520 = 3520, and the forced variant is 3521; onActivityResult compares both against
	 * result codes, not request codes.
	 */
	public static final int request_Result_show_offers = request_Code_stores + 520;
    public static final int request_Result_show_offers_forced = request_Code_stores + 521;
	protected PendingIntent locationListenerPendingIntent;
    private LocationManager locationManager;
    public static String offer_id ="";
    /**
     * True only when the launch intent carried is_offer=true; it makes login auto-login and lets
     * the show-offers result open the offers screen once.
     */
    private Boolean is_offer=false;


	public static MainActivity getMainActivity()
	{
		return mainActivity;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before anything calls getMainActivity, including code running in the
		// fragments created below.
		mainActivity = this;
		
		// Check internet connection
		NetworkChangeReceiver.checkNetwork(this);
		
		// default mContent is StoresFragment
		mContent = new StoresFragment();
		
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
	        @Override
	        public void uncaughtException(Thread thread, Throwable ex) 
	        {
	        	ex.printStackTrace();
	        }
	    };
	    
		ImageLoader.initialize(MainActivity.this, uncaughtExceptionHandler);

		// Get the Location Manager
	    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    
	    // Create the intent for Location update
	    Intent activeIntent = new Intent(this, LocationChangedReceiver.class);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent, so each
	    // onCreate updates it instead of adding a second one.
	    locationListenerPendingIntent = PendingIntent.getBroadcast(this, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    
	    // Check GPS and Network is Enabled
	    boolean gps_enabled = false;
		boolean network_enabled = false;

		try
		{
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch(Exception ex){}
		
		// GPS is preferred, and the network provider is only a fallback; if neither is enabled, or
		// the check threw, no updates are requested at all.
		if (gps_enabled) // Check GPS is ON
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TempVariableManager.MAX_TIME, TempVariableManager.MAX_DISTANCE, locationListenerPendingIntent);
		else if(network_enabled) // Check Network is ON
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TempVariableManager.MAX_TIME, TempVariableManager.MAX_DISTANCE, locationListenerPendingIntent);	
		
	    // Cleared on every create so that an id from an earlier launch can't leak into this one.
	    offer_id="";
	    if (getIntent()!=null && getIntent().hasExtra("is_offer") && getIntent().getBooleanExtra("is_offer",false))
	    {
		    is_offer=true;

	    	if (getIntent().hasExtra("offer_id"))
	    	{
	    		offer_id=getIntent().getStringExtra("offer_id");

	    		// location_notifi holds the ids as concatenated ####id#### tokens. For offer 7,
	    		// "####7########9####" becomes "####9####", which drops this offer and keeps the
	    		// others.
	    		String notifi_ids=UserPereferencesManager.readString("location_notifi", "");
   	    		Log.d("Offer Notifications", "Current ID: ####"+offer_id+"####");
   	    		Log.d("Offer Notifications", "Current: "+notifi_ids);
				notifi_ids=notifi_ids.replaceAll("####"+offer_id+"####","");
				Log.d("Offer Notifications", "Updated: "+notifi_ids);
   	    		UserPereferencesManager.writeString("location_notifi", notifi_ids);
	    	}
	    }
	    
	    
		setContentView(R.layout.activity_main);
		// set the content fragment
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// ----------------------------------------------------
		// Initialize the SlideMenu
		// -  set the Behind View
		// -  do some other configuration
		// ----------------------------------------------------
		this.menuFragment = new MenuFragment();

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		
		// Dragging can't open the menu; it opens only through code calls such as showMenu.
		menu.setSlidingEnabled(false);

		menu.setMenu(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

		// Opens LoginActivity before the user can act on this screen; its result drives the menu
		// refresh in onActivityResult.
		login(false);
		
		// Schedule background offer updates
		this.fetchOffersInBackground();
		
	    // Reset stored location notifications on first run or after an app update
	    try
	    {
	    	// An empty stored version means first run, and a stored version other than the current
	    	// one means an update (version names such as 1.9 and 1.10 are not decimal numbers); both
	    	// clear location_notifi.
	    	String app_version =getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	String saved_version=UserPereferencesManager.readString("app_version", "");

	    	if (UserPereferencesManager.readString("app_version", "").equals(""))
	    	{
		    	UserPereferencesManager.writeString("location_notifi","");
		    	UserPereferencesManager.writeString("app_version", app_version);
	    	}
	    	else
	    	{
		    	if (!saved_version.equals(app_version))
		    	{
			    	UserPereferencesManager.writeString("location_notifi","");
			    	UserPereferencesManager.writeString("app_version", app_version);
		    	}
	    	}
	
	    	
	    }
	    catch (Exception e) {}
	    
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		
		// While the menu is open, Back closes it instead of leaving the activity.
		if (menu.isMenuShowing())
			menu.showContent();
		else
		{
			super.onBackPressed();
		}
	}

	public SlidingMenu getMenu()
	{
		return menu;
	}

	public void goToOffers()
	{	
		// The flag has to be set before goToOffers, because the fragment reads it while it
		// navigates.
		this.menuFragment.offerHasBackNav=false;
		this.menuFragment.goToOffers();
	}
	
	public void goToMerchantsOffers()
	{
		this.menuFragment.offerHasBackNav=true;
		this.menuFragment.goToOffers();
	}

	public void switchContent(final Fragment fragment)
	{
		// The old fragment is removed in its own transaction, which may be committed after the
		// state is saved. Then the new one replaces the content frame and the menu closes.
		if (mContent!=null)
		{
			FragmentManager                       fm      = getSupportFragmentManager();
			FragmentTransaction                   trans   = fm.beginTransaction();
			trans.remove(mContent);
			trans.commitAllowingStateLoss();
		}

		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		menu.showContent();
	}

	public void login(boolean logout)
	{
		// A logout only asks for confirmation; the dialog's OK path resets the user and calls
		// login(false) again.
		if (logout)
			showCloseDialog();
		else
		{
			Intent intent = new Intent(this, LoginActivity.class);
			if (is_offer)
				intent.putExtra("auto_login", true);
			startActivityForResult(intent, REQUEST_LOGIN);
			
		}
	}

	protected final void showCloseDialog()
	{
		new AlertDialog.Builder(MainActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage(R.string.quit_content_tip)
				.setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Puts the user in browse mode with an empty card, then refreshes the
							// menu and returns to the login screen.
							TempVariableManager.getInstance().mUserMode = UserMode.SurfTheApp;
							DataManager.getInstance().setCard(new Card());
							
							MainActivity.this.menuFragment.updateMenu();
							MainActivity.this.login(false);
						}
					})
				.setNegativeButton(R.string.quit_button_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						MainActivity.this.menu.showContent();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
					{
						// Returning false leaves all key handling, including Back, to the dialog's
						// default behaviour.
						return false;
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Switches on resultCode alone, so any child activity that returns one of these codes
		// triggers the branch, whatever its request code.
		switch (resultCode)
		{

			case RESPONSE_EXIT_APP:
			{
				Log.d("EMP_APP", "RESPONSE: RESPONSE_EXIT_APP");
				this.finish();
				// Kills the process after finishing, so no other activity of this app stays alive.
				System.exit(0);

				break;
			}

			case RESPONSE_LOGIN_SUCCEEDED:
			{
				Log.d("EMP_APP", "RESPONSE: RESPONSE_LOGIN_SUCCEEDED");
				
				menuFragment.updateMenu();
				menuFragment.setSelectedMenuItem();
				
				// Closes the menu with animation if it is open; otherwise the screen stays as it
				// is.
				if (menu.isMenuShowing())
					menu.showContent(true);
									
				break;
			}

			case RESPONSE_LOGIN_SKIP:
			{
				Log.d("EMP_APP", "RESPONSE: RESPONSE_LOGIN_SKIP");

				menuFragment.updateMenu();
				menuFragment.setSelectedMenuItem();
				
				// The menu opens 250 ms later, after the menu has been updated, instead of in the
				// same pass.
				menu.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						MainActivity.menu.showMenu(false);
					}
				}, 250);
				
				break;
			}

			case request_Result_show_offers:
			{
				Log.d("EMP_APP", "RESPONSE: request_Result_show_offers");
				
				Log.d("EMP_APP", "is_offer: "+is_offer);
				
				// Only a notification launch moves on to offers, and clearing the flag makes that
				// happen once.
				if (is_offer)
				{
					MainActivity.this.goToOffers();
					is_offer=false;
				}
				break;
			}

			case request_Result_show_offers_forced:
			{
				Log.d("EMP_APP", "RESPONSE: request_Result_show_offers_forced");
				Intent intent = new Intent(this, MerchantOffersActivity.class);
				startActivity(intent);
				
				break;
			}
		}
	}
	
	public void fetchOffersInBackground()
	{
		// The first alarm fires one second from now and then repeats every day (INTERVAL_DAY),
		// waking the device (RTC_WAKEUP).
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, 1);

		Intent intent = new Intent("BackgroundOfferUpdatesIntent");
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), BackgroundOfferUpdatesReceiver.BACKGROUND_REQUEST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Cancelling the matching PendingIntent (same action, request code BACKGROUND_REQUEST) first leaves a single
		// alarm; each creation restarts the daily cycle from now.
		am.cancel(sender);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
}
