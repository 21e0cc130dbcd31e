package com.dallalix.maclt.util;

import android.text.TextUtils;

import com.dallalix.teldatro.model.Device;

/**
 * Picks the live stream address of a device for the player: resolution 1 (high definition) is
 * the main stream (url), 0 (smooth) the sub stream (slaveUrl), or the main stream when the device
 * has no sub stream.
 */
public class StreamUrlBuilder {

	public static String build(Device device, int resolution) {
		if (resolution == 0 && !TextUtils.isEmpty(device.getSlaveUrl())) {
			return device.getSlaveUrl();
		}
		return device.getUrl();
	}
}
