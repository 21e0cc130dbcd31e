// Stand-in for the AMap search service, written for this project: a place (point of interest).
// Parcelable, so screens hand it on in intents.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {

	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;
	private String adName;

	/**
	 * The AMap SDK's PoiItem constructor takes a POI id before the point; this stub has no id
	 * argument and keeps no id.
	 */
	public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	/** The address within the district. */
	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latLonPoint.getLatitude());
		dest.writeDouble(latLonPoint.getLongitude());
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(adName);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			LatLonPoint point = new LatLonPoint(in.readDouble(), in.readDouble());
			PoiItem item = new PoiItem(point, in.readString(), in.readString());
			item.provinceName = in.readString();
			item.cityName = in.readString();
			item.adName = in.readString();
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
