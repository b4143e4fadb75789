package com.zenridex.monitorservice.location

/**
 * Every field has a non-null default, but each is nullable and may later be set to null.
 */
data class WifiPlusData(
        var datetime:String?="",
        var steps:String? = "",
        var mmac:String? = "",
        var macs:String?="",
        var imei:String? = "",
        var smac:String?="",
        var imsi:String? = "",
        var network:String?= "",
        var cdma:Int? = 0,
        var bts:String? = "",
        var nearbts:String? = "",
        var IDType:Int?=0,
        var IDNumber:String? = ""
)
