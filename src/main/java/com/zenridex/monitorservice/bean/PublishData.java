/*
 * method stays null until setMethod is called, and version never changes; the tests expect "1.0"
 * and a method such as thing.event.SOS.post in each message.
 */
package com.zenridex.monitorservice.bean;

/**
 * A message to the IoT platform: id, version "1.0", params and method, serialised in that order.
 */
public class PublishData {
    private String id;
    private String version = "1.0";
    private Object params;
    private String method;

    public PublishData(String id, Object params) {
        this.id = id;
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
