// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (position, title, icon; Parcelable).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {

	LatLng mPosition;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel layout here is this stub's own: a position flag, the title, then an icon flag and
	 * a resource id. The Maps SDK class writes its SafeParcelable format instead, so parcels from
	 * the two cannot be read by each other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPosition != null ? 1 : 0);
		if (mPosition != null) {
			dest.writeDouble(mPosition.latitude);
			dest.writeDouble(mPosition.longitude);
		}
		dest.writeString(mTitle);
		dest.writeInt(mIcon != null ? 1 : 0);
		if (mIcon != null) {
			dest.writeInt(mIcon.getResourceId());
		}
	}

	public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {

		@Override
		public MarkerOptions createFromParcel(Parcel in) {
			MarkerOptions options = new MarkerOptions();
			if (in.readInt() != 0) {
				options.mPosition = new LatLng(in.readDouble(), in.readDouble());
			}
			options.mTitle = in.readString();
			if (in.readInt() != 0) {
				options.mIcon = new BitmapDescriptor(in.readInt());
			}
			return options;
		}

		@Override
		public MarkerOptions[] newArray(int size) {
			return new MarkerOptions[size];
		}
	};
}
