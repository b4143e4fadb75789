/*
 * Message envelope shaped like LocationPlusData but carrying GPS params, with version nullable and
 * defaulting to empty.
 */
package com.zenridex.monitorservice.location

data class LocationPublishData (
        var id: String? = "",
        var version: String? = "",
        var params: LocationPublishDataParam? = LocationPublishDataParam(),
        var method: String? = ""
)
