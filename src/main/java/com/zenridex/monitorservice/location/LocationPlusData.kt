/*
 * Message envelope carrying a LocationPlusDataParam, with version defaulting to "1.0" and
 * non-nullable.
 */
package com.zenridex.monitorservice.location

data class LocationPlusData (
    var id: String? = "",
    var version: String = "1.0",
    var params: LocationPlusDataParam? = LocationPlusDataParam(),
    var method: String? = ""
)
