/*
 * Holds one GPS record, which is created by default rather than left null.
 */
package com.zenridex.monitorservice.location

data class LocationPublishDataParam(
        var GPS: GPS? = GPS()
)
