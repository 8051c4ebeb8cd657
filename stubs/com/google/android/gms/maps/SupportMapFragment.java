// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support-v4 Fragment with a blank view and one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		mMap.mView = view;
		return view;
	}

	/** The same map every time, available as soon as the fragment exists. */
	public final GoogleMap getMap() {
		// Never null here, unlike the real getMap, which gives null until the fragment's view is
		// ready.
		return mMap;
	}
}
