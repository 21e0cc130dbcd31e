// Stand-in for the AMap 2D map, written for this project: a marker to put on the map.
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private BitmapDescriptor icon;
	private LatLng position;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
