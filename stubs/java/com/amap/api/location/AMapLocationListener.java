// Stand-in for the AMap location service, written for this project: receives each fix.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
