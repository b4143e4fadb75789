package com.zenridex.monitorservice.location

/**
 * Defaults are non-null, but either field may be set to null afterwards.
 */
data class WifiPublishData(
    var time:Long? = 0,
    var value:ArrayList<WifiPlusData>? = arrayListOf()
)
