/*
 * Value object describing device status: power, steps and rssi as integers, and network and
 * silentreset as strings. All five must be supplied together, since the only constructor takes
 * every field and there is no empty one. Each field can later be replaced on its own through its
 * setter.
 */
package com.zenridex.monitorservice.bean;

public class Status {
    private int power;
    private int steps;
    private int rssi;
    private String network;
    private String silentreset;
    public Status(int power,int steps,int rssi,String network,String silentreset) {
        this.power = power;
        this.steps = steps;
        this.rssi = rssi;
        this.network = network;
        this.silentreset = silentreset;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getSilentreset() {
        return silentreset;
    }

    public void setSilentreset(String silentreset) {
        this.silentreset = silentreset;
    }
}
