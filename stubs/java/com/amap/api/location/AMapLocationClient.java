// Stand-in for the AMap location service, written for this project. The position is the one a
// setting names, "lat,lng,address": the system property "amap.location", else the value
// "location" in the preferences file "amap", else a fixed test place. Province, city, district,
// street and place name come from the nearest entry of the place data (PlaceData).
// Fixes are delivered on the main thread, once or every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {

	/** The fixed test place used when no setting names one. */
	public static final String DEFAULT_LOCATION = "31.230416,121.473701,上海市黄浦区人民大道200号";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stopLocation() {
		handler.removeCallbacks(deliver);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		String setting = System.getProperty("amap.location");
		if (setting == null) {
			setting = context.getSharedPreferences("amap", Context.MODE_PRIVATE)
					.getString("location", DEFAULT_LOCATION);
		}
		AMapLocation location = new AMapLocation();
		String[] parts = setting.split(",", 3);
		try {
			location.latitude = Double.parseDouble(parts[0].trim());
			location.longitude = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			location.errorCode = 1;
			location.errorInfo = "bad location setting: " + setting;
			return location;
		}
		location.address = parts.length > 2 ? parts[2].trim() : "";
		PoiItem place = PlaceData.nearest(location.latitude, location.longitude);
		if (place != null) {
			location.poiName = place.getTitle();
			location.province = place.getProvinceName();
			location.city = place.getCityName();
			location.district = place.getAdName();
			location.street = place.getSnippet();
		} else {
			location.poiName = location.address;
			location.street = location.address;
		}
		return location;
	}
}
