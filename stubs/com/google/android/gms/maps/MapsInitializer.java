// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: the stand-in maps need no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * Empty; the real call readies BitmapDescriptorFactory and CameraUpdateFactory for use.
	 */
	public static void initialize(Context context) {
	}
}
