// Stand-in for the AMap 2D map, written for this project: the map's controls. The stand-in map
// draws no controls and takes no gestures, so the settings are only kept.
package com.amap.api.maps2d;

public class UiSettings {

	private boolean allGesturesEnabled = true;
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;
	private int logoPosition;

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
