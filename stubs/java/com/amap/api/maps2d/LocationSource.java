// Stand-in for the AMap 2D map, written for this project: a source of the user's position that
// the map switches on and off with setMyLocationEnabled.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
