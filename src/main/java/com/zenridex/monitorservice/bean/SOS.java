/*
 * Write-only holder whose capitalised field names match the keys SOSID, State and Info that the
 * tests read from the SOS event's params.
 */
package com.zenridex.monitorservice.bean;

/**
 * The params of an SOS event: its id, state code and text.
 */
public class SOS {
    private String SOSID;
    private int State;
    private String Info;

    public void setSOSID(String SOSID) {
        this.SOSID = SOSID;
    }

    public void setState(int state) {
        State = state;
    }

    public void setInfo(String info) {
        Info = info;
    }
}
