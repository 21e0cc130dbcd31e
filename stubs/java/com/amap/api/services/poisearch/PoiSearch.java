// Stand-in for the AMap search service, written for this project. It searches the place data
// (PlaceData): places whose title or address holds the keyword (any place for an empty keyword),
// within the bound if one is set, nearest first. The answer comes on the main thread with code
// 1000 (success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

	public static final int SUCCESS = 1000;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyWord;

		public Query(String keyWord, String ctgr, String city) {
			this.keyWord = keyWord == null ? "" : keyWord;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final ArrayList<PoiItem> found = new ArrayList<>();
		for (PoiItem place : PlaceData.load()) {
			boolean matches = place.getTitle().contains(query.keyWord) || place.getSnippet().contains(query.keyWord);
			if (matches && (bound == null || distance(place) <= bound.radiusInMeters)) {
				found.add(place);
			}
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distance(a), distance(b));
				}
			});
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(found), SUCCESS);
				}
			}
		});
	}

	private float distance(PoiItem place) {
		return PlaceData.distance(bound.center.getLatitude(), bound.center.getLongitude(), place);
	}
}
