// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker the stand-in GoogleMap holds.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String mId;
	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;

	/** Made by GoogleMap.addMarker. */
	public Marker(String id, MarkerOptions options) {
		mId = id;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mIcon = options.mIcon;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The app never sets a snippet. */
	public String getSnippet() {
		return null;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** For tests: the icon the marker was added with. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
