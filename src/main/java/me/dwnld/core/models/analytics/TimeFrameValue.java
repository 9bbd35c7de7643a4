/*
 * Gson mapping of one point in an analytics series. getStart returns the start of its time frame,
 * or null when the frame is missing. getValue returns the measured number, 0 when absent.
 */
package me.dwnld.core.models.analytics;

import com.google.gson.annotations.SerializedName;

/**
 * One point of an analytics series: {"timeframe":{"start":"ISO",...},"value":N}.
 */
public class TimeFrameValue {

    @SerializedName("timeframe")
    TimeFrame timeframe;
    @SerializedName("value")
    double value;

    public String getStart() {
        return timeframe != null ? timeframe.start : null;
    }

    public double getValue() {
        return value;
    }

    /**
     * Only start is mapped, so Gson ignores any other time frame keys in the JSON.
     */
    static class TimeFrame {
        @SerializedName("start")
        String start;
    }
}
