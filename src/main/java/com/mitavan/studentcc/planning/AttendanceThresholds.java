package com.mitavan.studentcc.planning;

/**
 * The two attendance targets a plan is checked against: the per-course minimum and the higher
 * overall buffer (stored per scope by SettingsStore; 75 and 85 by default).
 */
public final class AttendanceThresholds {
    public final double coursePercent;
    public final double bufferPercent;

    public AttendanceThresholds(double coursePercent, double bufferPercent) {
        this.coursePercent = coursePercent;
        this.bufferPercent = bufferPercent;
    }
}
