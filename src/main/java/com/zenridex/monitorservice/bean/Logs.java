/*
 * Holds one log record: an integer type code and its info text, both set in the constructor and
 * changeable afterwards through setters.
 */
package com.zenridex.monitorservice.bean;

public class Logs {

    private int LogType;
    private String info;
    public Logs(int logType,String info) {
        LogType = logType;
        this.info = info;
    }

    public int getLogType() {
        return LogType;
    }

    public void setLogType(int logType) {
        this.LogType = logType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
