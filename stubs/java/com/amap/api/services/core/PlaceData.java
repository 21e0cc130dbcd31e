// Stand-in for the AMap search service, written for this project: the places it knows, read
// from a small JSON file (the system property "amap.places", by default stubs/amap-places.json):
// [{"title","province","city","district","snippet","lat","lng"}, ...].
package com.amap.api.services.core;

import android.location.Location;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PlaceData {

	private static final String TAG = "PlaceData";

	/** All places in the file; empty when it cannot be read. */
	public static List<PoiItem> load() {
		List<PoiItem> places = new ArrayList<>();
		File file = new File(System.getProperty("amap.places", "stubs/amap-places.json"));
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PoiItem item = new PoiItem(new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
						o.optString("title"), o.optString("snippet"));
				item.setProvinceName(o.optString("province"));
				item.setCityName(o.optString("city"));
				item.setAdName(o.optString("district"));
				places.add(item);
			}
		} catch (IOException | JSONException e) {
			Log.w(TAG, "no places from " + file + ": " + e);
		}
		return places;
	}

	/** Metres between a point and a place. */
	public static float distance(double latitude, double longitude, PoiItem place) {
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude,
				place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude(), result);
		return result[0];
	}

	/** The place nearest to a point, or null when there are none. */
	public static PoiItem nearest(double latitude, double longitude) {
		PoiItem best = null;
		for (PoiItem place : load()) {
			if (best == null || distance(latitude, longitude, place) < distance(latitude, longitude, best)) {
				best = place;
			}
		}
		return best;
	}
}
