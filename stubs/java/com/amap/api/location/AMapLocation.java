// Stand-in for the AMap location service, written for this project: one fix. Error code 0 is a
// good fix.
package com.amap.api.location;

/**
 * Unlike the AMap SDK's AMapLocation, which extends android.location.Location, this stub is a
 * plain class, so it cannot be passed where a Location is expected.
 */
public class AMapLocation {

	int errorCode;
	String errorInfo = "success";
	double latitude;
	double longitude;
	String address = "";
	String poiName = "";
	String province = "";
	String city = "";
	String district = "";
	String street = "";
	String streetNum = "";

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	@Override
	public String toString() {
		return "AMapLocation{errorCode=" + errorCode + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", address=" + address + ", poiName=" + poiName + "}";
	}
}
