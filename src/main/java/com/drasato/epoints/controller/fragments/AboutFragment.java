/*
 * Shows the about screen: the installed version name, HTML content from DataManager in a WebView,
 * and buttons for the side menu and sharing. The list button toggles MainActivity's sliding menu,
 * and the two share buttons build a chooser limited to installed apps whose package or activity
 * name contains a given keyword. Touches on the content container and on the WebView both go to
 * handleTouch, which compares the press point in x1/y1 with the release point in x2/y2 to open the
 * menu on a rightward swipe or close an open menu on a tap.
 */
package com.drasato.epoints.controller.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment implements View.OnClickListener {
	View vw_layout;
	TextView tv_version;

	/**
	 * Press and release coordinates carried from the ACTION_DOWN call of handleTouch to its
	 * ACTION_UP call.
	 */
	private float x1, x2;
	private float y1, y2;
	/**
	 * Pixel threshold: a swipe needs more than this horizontally and less than this vertically.
	 */
	static final int MIN_DISTANCE = 150;
	LinearLayout content;
	private WebView wvAbout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nowhere to show the view, so nothing is inflated.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.fragment_about, container,
				false);

		tv_version = (TextView) vw_layout.findViewById(R.id.tv_version);
		// show the app version name
		PackageInfo pInfo;
		try {
			// Flags 0 asks for basic package info, which already holds versionName; on failure the
			// version view keeps its layout text.
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			String version = pInfo.versionName;
			tv_version.setText(version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Both init methods read vw_layout, so they must run after it is inflated.
		initTitleBar();
		initAboutContent();

		content = (LinearLayout) vw_layout.findViewById(R.id.aboutContainer);

		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passing on handleTouch's true for ACTION_DOWN keeps Android delivering the rest
				// of the gesture, including ACTION_UP, to this listener.
				return AboutFragment.this.handleTouch(v, event);
			}
		});

		return vw_layout;

	}

	private void initTitleBar() {
		ImageButton btnList = (ImageButton) vw_layout.findViewById(R.id.btn_list);
		btnList.setOnClickListener(this);
	}

	private void initAboutContent() {
		wvAbout = (WebView) vw_layout.findViewById(R.id.txt_about);
		if (wvAbout != null) {
			wvAbout.getSettings().setJavaScriptEnabled(true);
			// loadData takes the HTML string itself, with its mime type and encoding, rather than
			// a URL.
			wvAbout.loadData(DataManager.getInstance().getContentHtml(), "text/html", "UTF-8");
		}
		wvAbout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(v, event);
				// Returns false so the WebView still receives the event and can scroll;
				// handleTouch runs here only for its menu side effects.
				return false;
			}
		});

		ImageButton btnFacebook = (ImageButton) vw_layout.findViewById(R.id.btn_facebook);
		btnFacebook.setOnClickListener(this);

		ImageButton btnTwitter = (ImageButton) vw_layout.findViewById(R.id.btn_twitter);
		btnTwitter.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_list) {
			// With any other host activity the list button does nothing.
			if ((getActivity()) instanceof MainActivity) {
				MainActivity mActivity = (MainActivity) getActivity();
				if (mActivity.getMenu().isMenuShowing()) {
					mActivity.getMenu().showContent();
				} else {
					mActivity.getMenu().showMenu();
				}
			}
		}

		if (v.getId() == R.id.btn_compose) {
		}

		if (v.getId() == R.id.btn_facebook) {
			try {
				// The shared link is the app_link string with this app's package name appended;
				// any exception is dropped.
				share("facebook", (getString(R.string.app_link))
						+ getActivity().getApplication().getPackageName());

				Log.d("EMP_APP", "Share: " + (getString(R.string.app_link))
						+ getActivity().getApplication().getPackageName() + "");
			} catch (Exception e) {
			}

		} else if (v.getId() == R.id.btn_twitter) {
			try {
				share("twitter", (getString(R.string.app_link))
						+ getActivity().getApplication().getPackageName());
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Lists apps that accept an image/jpeg ACTION_SEND, keeps those whose package or activity name
	 * contains appName, and gives each a text/plain intent carrying appLink; only the installed
	 * names are lowercased, so appName must be lowercase to match.
	 */
	private void share(String appName, String appLink) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/jpeg");

			List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(
					share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");
					if (info.activityInfo.packageName.toLowerCase().contains(appName)
							|| info.activityInfo.name.toLowerCase().contains(appName)) {
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, appLink);
						targetedShare.putExtra(Intent.EXTRA_TEXT, appLink);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// The first match becomes the chooser's main intent and the rest are added as
				// initial intents; with no match the list is empty, remove(0) throws, and the
				// catch below ends the share without starting anything.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						"Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns true on ACTION_DOWN so the rest of the gesture keeps arriving, and true on ACTION_UP
	 * only when it handled a swipe or closed the menu.
	 */
	private boolean handleTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				x1 = event.getX();
				y1 = event.getY();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				x2 = event.getX();
				y2 = event.getY();
				float deltaX = x2 - x1;
				float deltaY = y2 - y1;

				// Example: press at (100, 200) and release at (300, 250) gives deltaX 200 > 150
				// and deltaY 50 < 150, a swipe, and since x2 > x1 the menu opens; the same swipe
				// leftward is consumed without action.
				if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {
					// swipe screen for opening menu
					if (x2 > x1) {
						MainActivity.getMainActivity().getMenu().showMenu(true);
					}
					return true;

				} else {
					// handle press action
					if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
						// A release that is not a swipe closes the menu if it is showing;
						// otherwise it falls through and the method returns false.
						MainActivity.getMainActivity().getMenu().showContent();
						return true;
					}

				}
				break;
			}

		}
		return false;
	}
}
