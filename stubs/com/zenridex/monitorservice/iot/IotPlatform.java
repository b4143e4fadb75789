/*
 * Stand-in for the IoT platform's device connection, which is not part of this project: it takes
 * each message that the device publishes, writes it to the log under the tag "IotPlatform" and
 * answers that it was sent.
 */
package com.zenridex.monitorservice.iot;

import android.util.Log;

public final class IotPlatform {
    public static final String TAG = "IotPlatform";

    private IotPlatform() {}

    public static boolean publish(String topic, String payload) {
        Log.i(TAG, topic + " " + payload);
        return true;
    }
}
