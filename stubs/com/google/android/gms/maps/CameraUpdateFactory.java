// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (newLatLngBounds and zoomTo).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Needs no Maps initialization, unlike Google Maps, which throws.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding, 0f);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, 0, zoom);
	}
}
