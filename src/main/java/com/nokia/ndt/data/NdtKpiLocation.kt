package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * NdtKpiLocation is the class used to store information about the location.
 *
 * @param latitude: the latitude of the device
 * @param longitude: the longitude of the device
 * @param altitudeMeters: the altitude of the device in meters
 * @param speedMetersPerSecond: In meters per second, the speed of the device.
 * @param bearingDegrees: Direction of travel in degrees.
 * @param date: [Long] the date of the location sample
 *
 * */
data class NdtKpiLocation(

    /**
     * The latitude in decimal degrees
     */
    @SerializedName("Latitude_degrees")
    val latitude: Double = 0.0,

    /**
     * The longitude in decimal degrees
     */
    @SerializedName("Longitude_degrees")
    val longitude: Double = 0.0,

    /**
     * The altitude in meters
     */
    @SerializedName("Altitude_meters")
    val altitudeMeters: Double = 0.0,

    /**
     * The speed in meters per second
     */
    val speedMetersPerSecond: Float = 0.0f,

    /**
     * The bearing in degrees. It is the direction in which the device is traveling.
     */
    val bearingDegrees: Float = 0.0f,

    /**
     * The date of the sample
     */
    var date: Long = KpiTime.getInstance().time
)
