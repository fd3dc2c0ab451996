/*
 * Holds one Wi-Fi interface snapshot, mapping camelCase properties to JSON keys such as
 * Client_RSSI through SerializedName.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Link quality and RSSI default to null rather than zero, so a missing reading differs from a real
 * zero; ifName is nullable but defaults to empty.
 */
data class NdtKpiWireless(
    @SerializedName("Enabled") val enabled: Boolean = false,
    @SerializedName("Client_LinkStatus") val clientLinkStatus: String = "",
    @SerializedName("SSID") val ssid: String = "",
    @SerializedName("Client_LinkQuality") val clientLinkQuality: Int? = null,
    @SerializedName("Client_RSSI") val clientRssi: Int? = null,
    @SerializedName("Mode") val mode: String = "",
    @SerializedName("ChannelFreq") val frequency: Int = 0,
    @SerializedName("Channel") val channel: Int = 0,
    @SerializedName("BSSID") val bssid: String = "",
    @SerializedName("if_name") val ifName: String? = "",
    @LongDateFormatAnnotation @SerializedName("date") var date: Long = KpiTime.instance.time
    )
