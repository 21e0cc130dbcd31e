/*
 * Keeps a recording span as start and end values, plus separate start and end pairs for the hour
 * and minute scales. All six are longs with plain accessors.
 */
package com.dallalix.teldatro.model;

/**
 * 录像时间段 (seconds); the hour and minute scales keep their own clipped start and end
 */
public class VideoTimeInfo {

    private long nowstarttime; // 录像开始
    private long nowendtime; // 录像结束
    /**
     * Nothing here derives these pairs from nowstarttime and nowendtime, or checks that a start
     * comes before its end. Each pair is set on its own and stays 0 until then.
     */
    private long hourStartTime;
    private long hourEndTime;
    private long minutesStartTime;
    private long minutesEndTime;

    public long getNowstarttime() {
        return nowstarttime;
    }

    public void setNowstarttime(long nowstarttime) {
        this.nowstarttime = nowstarttime;
    }

    public long getNowendtime() {
        return nowendtime;
    }

    public void setNowendtime(long nowendtime) {
        this.nowendtime = nowendtime;
    }

    public long getHourStartTime() {
        return hourStartTime;
    }

    public void setHourStartTime(long hourStartTime) {
        this.hourStartTime = hourStartTime;
    }

    public long getHourEndTime() {
        return hourEndTime;
    }

    public void setHourEndTime(long hourEndTime) {
        this.hourEndTime = hourEndTime;
    }

    public long getMinutesStartTime() {
        return minutesStartTime;
    }

    public void setMinutesStartTime(long minutesStartTime) {
        this.minutesStartTime = minutesStartTime;
    }

    public long getMinutesEndTime() {
        return minutesEndTime;
    }

    public void setMinutesEndTime(long minutesEndTime) {
        this.minutesEndTime = minutesEndTime;
    }
}
