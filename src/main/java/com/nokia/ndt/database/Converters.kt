/*
 * Turns the app's cell, KPI, test-result and delivery-token objects into JSON strings and back, so
 * that Room can store each one in a single text column. Each method builds a new Gson instance for
 * every call, so the converters keep no state between calls. The class is marked
 * @ProvidedTypeConverter, so Room does not create it; an instance must be passed to the database
 * builder. Each to... method needs a matching from... method for the same type, or Room has no way
 * to read that column back.
 */
package com.nokia.ndt.database

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.nokia.ndt.data.DnsLookUpSummary
import com.nokia.ndt.data.LatencyDetailed
import com.nokia.ndt.data.LatencySummary
import com.nokia.ndt.data.NdtCellInfo
import com.nokia.ndt.data.NdtCellInfoCdma
import com.nokia.ndt.data.NdtCellInfoGsm
import com.nokia.ndt.data.NdtCellInfoLte
import com.nokia.ndt.data.NdtCellInfoNr
import com.nokia.ndt.data.NdtCellInfoWcdma
import com.nokia.ndt.data.NdtEventDetection
import com.nokia.ndt.data.NdtKpiClientTraffic
import com.nokia.ndt.data.NdtKpiDevice
import com.nokia.ndt.data.NdtKpiLocation
import com.nokia.ndt.data.NdtKpiMemInfo
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.data.NdtKpiStat
import com.nokia.ndt.data.NdtKpiWireless
import com.nokia.ndt.data.ThroughputDetailed
import com.nokia.ndt.data.ThroughputSummary
import com.nokia.ndt.data.TraceRouteSummary
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import java.util.ArrayList

/**
 * Type Converters for Room Database
 */
@ProvidedTypeConverter
class Converters {
    /**
     * Writes a list of polymorphic cell records. RuntimeTypeAdapterFactory adds a "type" field
     * holding each element's simple class name, so an NdtCellInfoLte element gets
     * "type":"NdtCellInfoLte". The reader uses that field to rebuild the right subclass.
     */
    @TypeConverter
    fun toCellInfosJson(value: List<NdtCellInfo>): String {
        // These subtype registrations must stay identical to the ones in fromCellInfosJson. An
        // element whose class is not registered makes serialization throw. Renaming a registered
        // class means rows already stored under the old name no longer parse.
        return GsonBuilder().registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(NdtCellInfo::class.java)
                .registerSubtype(NdtCellInfoCdma::class.java)
                .registerSubtype(NdtCellInfoGsm::class.java)
                .registerSubtype(NdtCellInfoLte::class.java)
                .registerSubtype(NdtCellInfoWcdma::class.java)
                .registerSubtype(NdtCellInfoNr::class.java)
        ).create().toJson(value, object : TypeToken<ArrayList<NdtCellInfo>>() {}.type)
    }

    @TypeConverter
    fun fromCellInfosJson(json: String): List<NdtCellInfo> {
        // The "type" field of each element picks the subclass to build. An element that lacks the
        // field, or names an unregistered class, makes Gson throw a JsonParseException.
        val value =
            GsonBuilder().registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(NdtCellInfo::class.java)
                    .registerSubtype(NdtCellInfoCdma::class.java)
                    .registerSubtype(NdtCellInfoGsm::class.java)
                    .registerSubtype(NdtCellInfoLte::class.java)
                    .registerSubtype(NdtCellInfoWcdma::class.java)
                    .registerSubtype(NdtCellInfoNr::class.java)
            ).create().fromJson<List<NdtCellInfo>>(json, object : TypeToken<ArrayList<NdtCellInfo>>() {}.type)
        return value
    }

    /**
     * Kotlin nullability is not part of the Java type, so TypeToken<NdtKpiLocation?> hands Gson
     * the same type as NdtKpiLocation. The same holds for every nullable TypeToken below. The
     * matching reader is fromLocationJson, further down.
     */
    @TypeConverter
    fun toLocationJson(value: NdtKpiLocation): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiLocation?>() {}.type)
    }


    /**
     * Serializes the whole list in one call. A null list is stored as the text "null", not as a
     * null column, because Gson writes JSON null for a null source.
     */
    @TypeConverter
    fun toRatesJson(value: List<NdtKpiRate?>?): String? {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun fromRatesJson(json: String): List<NdtKpiRate> {
        // Reads into a typed array and copies it into a List, which avoids a generic TypeToken;
        // the input "[]" gives an empty list.
        return Gson().fromJson(json, Array<NdtKpiRate>::class.java).toList()
    }

    @TypeConverter
    fun toTokenJson(value: IMqttDeliveryToken?): String {
        return Gson().toJson(value, object : TypeToken<IMqttDeliveryToken?>() {}.type)
    }

    /**
     * The text "null", which toTokenJson writes for a null token, reads back as null.
     */
    @TypeConverter
    fun fromTokenJson(json: String): IMqttDeliveryToken? {
        val value: IMqttDeliveryToken? =
            Gson().fromJson(json, object : TypeToken<IMqttDeliveryToken?>() {}.type)
        return value
    }

    /**
     * Gson uses the class's field names as JSON keys. After a field is renamed, its old key in
     * rows already stored is ignored when read.
     */
    @TypeConverter
    fun toClientTrafficJson(value: NdtKpiClientTraffic): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiClientTraffic?>() {}.type)
    }

    @TypeConverter
    fun fromClientTrafficJson(json: String): NdtKpiClientTraffic {
        val value: NdtKpiClientTraffic =
            Gson().fromJson(json, object : TypeToken<NdtKpiClientTraffic>() {}.type)
        return value
    }

    @TypeConverter
    fun toDeviceJson(value: NdtKpiDevice): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiDevice?>() {}.type)
    }

    @TypeConverter
    fun fromDeviceJson(json: String): NdtKpiDevice {
        val value: NdtKpiDevice =
            Gson().fromJson(json, object : TypeToken<NdtKpiDevice>() {}.type)
        return value
    }

    @TypeConverter
    fun toDetailedLatencyJson(value: LatencyDetailed): String {
        return Gson().toJson(value, object : TypeToken<LatencyDetailed?>() {}.type)
    }

    @TypeConverter
    fun fromDetailedLatencyJson(json: String): LatencyDetailed {
        val value: LatencyDetailed =
            Gson().fromJson(json, object : TypeToken<LatencyDetailed?>() {}.type)
        return value
    }

    @TypeConverter
    fun toSummaryLatencyJson(value: LatencySummary): String {
        return Gson().toJson(value, object : TypeToken<LatencySummary?>() {}.type)
    }

    @TypeConverter
    fun fromSummaryLatencyJson(json: String): LatencySummary {
        val value: LatencySummary =
            Gson().fromJson(json, object : TypeToken<LatencySummary?>() {}.type)
        return value
    }

    /**
     * This detailed/summary pair and the ones after it follow the same pattern: no custom
     * adapters, so the JSON shape comes straight from each class's fields.
     */
    @TypeConverter
    fun toDetailedThroughputJson(value: ThroughputDetailed): String {
        return Gson().toJson(value, object : TypeToken<ThroughputDetailed?>() {}.type)
    }

    @TypeConverter
    fun fromDetailedThroughputJson(json: String): ThroughputDetailed {
        val value: ThroughputDetailed =
            Gson().fromJson(json, object : TypeToken<ThroughputDetailed?>() {}.type)
        return value
    }

    @TypeConverter
    fun toSummaryThroughputJson(value: ThroughputSummary): String {
        return Gson().toJson(value, object : TypeToken<ThroughputSummary?>() {}.type)
    }

    @TypeConverter
    fun fromSummaryThroughputJson(json: String): ThroughputSummary {
        val value: ThroughputSummary =
            Gson().fromJson(json, object : TypeToken<ThroughputSummary?>() {}.type)
        return value
    }

    @TypeConverter
    fun toSummaryTracerouteJson(value: TraceRouteSummary): String {
        return Gson().toJson(value, object : TypeToken<TraceRouteSummary?>() {}.type)
    }

    @TypeConverter
    fun fromSummaryTracerouteJson(json: String): TraceRouteSummary {
        val value: TraceRouteSummary =
            Gson().fromJson(json, object : TypeToken<TraceRouteSummary?>() {}.type)
        return value
    }

    @TypeConverter
    fun toSummaryDnsLookUpJson(value: DnsLookUpSummary): String {
        return Gson().toJson(value, object : TypeToken<DnsLookUpSummary?>() {}.type)
    }

    @TypeConverter
    fun fromSummaryDnsLookUpJson(json: String): DnsLookUpSummary {
        val value: DnsLookUpSummary =
            Gson().fromJson(json, object : TypeToken<DnsLookUpSummary?>() {}.type)
        return value
    }

    @TypeConverter
    fun toMemInfoJson(value: NdtKpiMemInfo): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiMemInfo?>() {}.type)
    }

    @TypeConverter
    fun fromMemInfoJson(json: String): NdtKpiMemInfo {
        val value: NdtKpiMemInfo =
            Gson().fromJson(json, object : TypeToken<NdtKpiMemInfo?>() {}.type)
        return value
    }

    /**
     * Single-rate counterpart of toRatesJson. Room tells the two apart by parameter type,
     * NdtKpiRate versus List<NdtKpiRate?>?.
     */
    @TypeConverter
    fun toRateJson(value: NdtKpiRate): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiRate?>() {}.type)
    }

    @TypeConverter
    fun fromRateJson(json: String): NdtKpiRate {
        val value: NdtKpiRate = Gson().fromJson(json, object : TypeToken<NdtKpiRate?>() {}.type)
        return value
    }

    @TypeConverter
    fun toStatJson(value: NdtKpiStat): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiStat?>() {}.type)
    }

    @TypeConverter
    fun fromStatJson(json: String): NdtKpiStat {
        val value: NdtKpiStat = Gson().fromJson(json, object : TypeToken<NdtKpiStat?>() {}.type)
        return value
    }

    @TypeConverter
    fun toWirelessJson(value: NdtKpiWireless): String {
        return Gson().toJson(value, object : TypeToken<NdtKpiWireless?>() {}.type)
    }

    @TypeConverter
    fun fromWirelessJson(json: String): NdtKpiWireless {
        val value: NdtKpiWireless =
            Gson().fromJson(json, object : TypeToken<NdtKpiWireless?>() {}.type)
        return value
    }


    /**
     * Reader for toLocationJson; change both together when NdtKpiLocation changes.
     */
    @TypeConverter
    fun fromLocationJson(json: String): NdtKpiLocation {
        val value: NdtKpiLocation =
            Gson().fromJson(json, object : TypeToken<NdtKpiLocation?>() {}.type)
        return value
    }

    /**
     * Pairs with fromEventsDetectionJson, the only reader in this class that puts in a default
     * when parsing yields null.
     */
    @TypeConverter
    fun toEventsDetectionJson(value: NdtEventDetection): String {
        return Gson().toJson(value, object : TypeToken<NdtEventDetection?>() {}.type) ?: "[]"
    }

    @TypeConverter
    fun fromEventsDetectionJson(json: String): NdtEventDetection {
        val value: NdtEventDetection? =
            Gson().fromJson(json, object : TypeToken<NdtEventDetection?>() {}.type)
        // Gson yields null for the JSON text "null", so a default NdtEventDetection is returned in
        // place of null.
        return value ?: NdtEventDetection()
    }
}
