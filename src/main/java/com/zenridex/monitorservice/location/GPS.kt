/*
 * Pairs a GPSValue position with a time value, both created non-null by default.
 */
package com.zenridex.monitorservice.location

data class GPS (
    var value: GPSValue? = GPSValue(),
    var time : Long? = 0
)
