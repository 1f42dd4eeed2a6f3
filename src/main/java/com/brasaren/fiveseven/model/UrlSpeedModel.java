package com.brasaren.fiveseven.model;

/**
 * One line of a speed test. delTime is the measured round trip in milliseconds, 0 while the line
 * has not answered.
 */
public class UrlSpeedModel {
    private int index;
    private String url;
    private long startTime, endTime, delTime;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDelTime() {
        return delTime;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }
}
