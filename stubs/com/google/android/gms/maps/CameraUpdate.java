// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a zoom change or a fit to bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final LatLngBounds mBounds;
	private final int mPadding;
	private final float mZoom;

	CameraUpdate(LatLngBounds bounds, int padding, float zoom) {
		mBounds = bounds;
		mPadding = padding;
		mZoom = zoom;
	}

	/** The camera after this update, for a map of width x height pixels. */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (mBounds == null) {
			return new CameraPosition(current.target, mZoom);
		}
		LatLng sw = mBounds.southwest;
		LatLng ne = mBounds.northeast;
		LatLng target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		// The world is 256 px wide at zoom 0 and doubles with each zoom level (Mercator).
		double lngFraction = (ne.longitude - sw.longitude) / 360;
		double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
		double zoomX = log2(Math.max(1, width - 2 * mPadding) / 256.0 / lngFraction);
		double zoomY = log2(Math.max(1, height - 2 * mPadding) / 256.0 / latFraction);
		float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
		return new CameraPosition(target, zoom);
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
