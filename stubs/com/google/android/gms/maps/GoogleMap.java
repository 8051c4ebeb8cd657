// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps markers, camera and listeners; draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** The fragment's view, whose size the camera fits bounds into. */
	View mView;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mNextMarkerId;
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;
	private OnCameraChangeListener mOnCameraChangeListener;

	GoogleMap() {
	}

	public void clear() {
		mMarkers.clear();
	}

	/** Accepted; the stand-in has no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The stand-in has no location source, so there is never a fix. */
	public Location getMyLocation() {
		return null;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		// Only stored: this stub never opens an info window, so the adapter runs only when a test
		// calls it through getInfoWindowAdapter.
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	/** The callback runs later on the main thread, once, if it is still the one set then. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnMapLoadedCallback == callback) {
						callback.onMapLoaded();
					}
				}
			});
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mNextMarkerId++, options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		int width = mView != null ? mView.getWidth() : 0;
		int height = mView != null ? mView.getHeight() : 0;
		// Before layout the real newLatLngBounds(bounds, padding) update throws
		// IllegalStateException; this stub fits the bounds to the screen size instead, so an early
		// camera move passes here.
		if (width <= 0 || height <= 0) {
			// not laid out (or hidden): fit as if the map filled the screen
			width = Resources.getSystem().getDisplayMetrics().widthPixels;
			height = Resources.getSystem().getDisplayMetrics().heightPixels;
		}
		mCameraPosition = update.apply(mCameraPosition, width, height);
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** For tests: the markers added since the last clear(), in order. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** For tests: what a tap on a marker would show. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return mInfoWindowAdapter;
	}

	/** For tests: what a tap on an info window would call. */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return mOnInfoWindowClickListener;
	}
}
