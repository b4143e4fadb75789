/*
 * Contract for publishing a JSON string to a named topic, returning a boolean result.
 */
package com.zenridex.monitorservice.control;

public interface IServiceControl {
    boolean thirdPartyPublishData(String topic, String jsonStr);
}
