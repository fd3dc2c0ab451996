package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * NdtEventDetection is the class used to store information about a manual or automatic
 * event detection.
 * @param eventName: the event name
 * @param eventId: the event ID
 * @param eventType: the event type
 * @param eventSeverity: the event severity
 * @param manual: [Boolean] true if the event is set manually
 * @param details: DeviceFallenDetails
 * @param date: [Long] the date of the event
 */
data class NdtEventDetection(


    /**
     * The event name
     */
    @SerializedName("event_name")
    var eventName : String = "",

    /**
     * The event ID
     */
    @SerializedName("event_id")
    var eventId: String = "",

    /**
     * The event type
     */
    @SerializedName("event_type")
    var eventType: String = "",

    /**
     * The event severity
     */
    @SerializedName("event_severity")
    var eventSeverity: String = "",

    /**
     * If manual = TRUE the event has been generated from the mobile app.
     * This information is not serialized.
     */
    @Transient
    @SerializedName("manual")
    var manual: Boolean = false,


    /**
     * Custom details of the event
     */
    @SerializedName("details")
    var details: DeviceFallenDetails? = DeviceFallenDetails(),

    /**
     * The date of the event
     */
    var date: Long = KpiTime.getInstance().time
)
