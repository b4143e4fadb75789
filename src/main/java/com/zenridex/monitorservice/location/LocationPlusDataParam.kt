/*
 * Holds an optional WifiPublishData under WIFIPLUS2_0, left null unless assigned.
 */
package com.zenridex.monitorservice.location

data class LocationPlusDataParam(
        var WIFIPLUS2_0: WifiPublishData? = null
)
