/*
 * Turns accelerometer readings into shake events. startListening registers this object with the
 * SensorManager at game rate, and onSensorChanged compares each accepted sample with the previous
 * one. When the change exceeds threshold, onSensorChanged calls every ShakeListener in order.
 * stopListening unregisters the sensor, while listeners stay registered across stop and start.
 */
package com.teldatro.framework.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import java.util.ArrayList;

public class ShakeDetector implements SensorEventListener {
	/**
	 * Compared with the scaled speed computed in onSensorChanged. Raising it makes a shake harder
	 * to trigger.
	 */
	public int threshold = 2000;

	public ShakeDetector(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		listeners = new ArrayList<ShakeListener>();
	}

	public void addListener(ShakeListener listener) {
		// Duplicates are ignored, so a listener added twice is still notified only once per shake.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ShakeListener listener) {
		listeners.remove(listener);
	}

	public void startListening() {
		// Thrown when the device offers no sensor service or no accelerometer, so callers on such
		// devices must catch it.
		if (null == sensorManager) {
			throw new UnsupportedOperationException();
		}
		Sensor accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			throw new UnsupportedOperationException();
		}
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	long lastTime;
	float lastX, lastY, lastZ;
	Context context;
	SensorManager sensorManager;
	ArrayList<ShakeListener> listeners;
	static final int minInterval = 100;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - lastTime;
		// Sample at most once per interval; the first sample only records the time
		if (diffTime > minInterval) {
			if (0 != lastTime) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// Magnitude of the acceleration change, scaled by the elapsed time
				float speed = FloatMath.sqrt((x - lastX) * (x - lastX)
						+ (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ))
						/ diffTime * 10000;
				// Example: a change of 25 m/s² over 110 ms gives 25 / 110 * 10000 ≈ 2273, which is
				// above the default 2000, so listeners fire. The same change over 130 ms gives
				// about 1923, which does not fire.
				if (speed > threshold) {
					notifyListeners();
				}
				lastX = x;
				lastY = y;
				lastZ = z;
			}
			lastTime = currentTime;
		}
	}

	private void notifyListeners() {
		for (ShakeListener listener : listeners) {
			listener.onShake();
		}
	}

	public interface ShakeListener {
		void onShake();
	}
}
