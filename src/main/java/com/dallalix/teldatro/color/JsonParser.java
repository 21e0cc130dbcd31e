/*
 * Parses the two recording answers with org.json: a month answer yields the backend's day string,
 * and a day answer yields one VideoTimeInfo per recorded span.
 */
package com.dallalix.teldatro.color;

import com.dallalix.teldatro.model.VideoTimeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recording answers of getDeviceMonthRec.action and getDeviceDayRec.action.
 */
public class JsonParser {

    // {"result":"ok","data":"0101..."}: one character a day, the last one for the 1st. Null on failure.
    public static String parseMonthRecord(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A result other than "ok" and a missing data field both give null, the same as
            // malformed JSON does.
            return "ok".equals(object.optString("result")) ? object.optString("data", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    // {"result":"ok","data":[{"startTime":seconds,"endTime":seconds}, ...]}: empty on failure.
    public static ArrayList<VideoTimeInfo> parseDayRecord(String json) {
        ArrayList<VideoTimeInfo> infos = new ArrayList<VideoTimeInfo>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray data = object.optJSONArray("data");
            // Any result but "ok", or a missing data array, leaves the list empty.
            if ("ok".equals(object.optString("result")) && data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    VideoTimeInfo info = new VideoTimeInfo();
                    info.setNowstarttime(item.getLong("startTime"));
                    info.setNowendtime(item.getLong("endTime"));
                    infos.add(info);
                }
            }
        } catch (JSONException e) {
            // One item without startTime or endTime throws mid-loop; clearing drops the items
            // already added, so callers get all spans or none.
            infos.clear();
        }
        return infos;
    }
}
