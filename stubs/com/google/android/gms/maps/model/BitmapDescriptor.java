// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: the drawable resource of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** For tests: the drawable resource given to BitmapDescriptorFactory.fromResource. */
	public int getResourceId() {
		return mResourceId;
	}
}
