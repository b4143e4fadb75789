/*
 * Holds one position: longitude, latitude and altitude, plus coordinate-system and ID fields, all
 * nullable and defaulting to zero or empty.
 */
package com.zenridex.monitorservice.location

data class GPSValue (
        var Longitude : Double? = 0.0,
        var Latitude : Double? = 0.0,
        var Altitude : Double? = 0.0,
        var CoordinateSystem: Int? = 0,
        var IDType: Int? = 0,
        var IDNumber: String? = ""
)
