/*
 * Holds a single battery level, read and written through getBattery and setBattery.
 */
package com.zenridex.monitorservice.bean;

public class BatteryBean {
    private int BatteryLevel;
    public BatteryBean(int batteryLevel) {
        BatteryLevel = batteryLevel;
    }

    public int getBattery() {
        return BatteryLevel;
    }

    public void setBattery(int batteryLevel) {
        this.BatteryLevel = batteryLevel;
    }
}
