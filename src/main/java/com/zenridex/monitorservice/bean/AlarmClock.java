/*
 * Mutable data holder pairing a weekdays integer with a time string, with an empty constructor so
 * it can be built first and filled through setters.
 */
package com.zenridex.monitorservice.bean;

public class AlarmClock {
    private int weekdays;
    private String Time;
    public AlarmClock() {

    }

    public AlarmClock(int weekdays, String time) {
        this.weekdays = weekdays;
        Time = time;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(int weekdays) {
        this.weekdays = weekdays;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
