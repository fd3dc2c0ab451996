/*
 * Gathers in one data class the server and login settings, connection flags, storage and battery
 * readings, test and experiment details, and fall-detection options, with a default for every
 * field so an instance can be built with no arguments.
 */
package com.nokia.ndt

import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.DeviceFallen
import com.nokia.ndt.data.ExperimentDetail
import com.nokia.ndt.data.LatencyTestConfiguration

/**
 * Every property is in the primary constructor, so equals, hashCode and copy cover them all. The
 * var properties can be changed in place, which also changes an existing instance's equality. The
 * val properties change only through copy. Defaults start not connected and not connecting but
 * activated, with clientButtonText set to Connect and setupStatus at -1.
 */
data class UiState (


        var serverUrl: String = "",
        var apiUrl: String = "",
        var username: String = "",
        var password: String = "",
        var timestamp: String = "",
        var sliceId: String = "",
        var campusId: String = "",
        var networkType: String = "",
        var friendlyName: String = "",
        val connectionText: String ="",
        val clientButtonText: String ="Connect",
        val isConnected: Boolean = false,
        val isConnecting: Boolean = false,
        val qrcodeScannerProgressText: String = "",
        val availableMegabytes: Long = 0,
        val availablePercentage: Long = 0,
        val batteryTemperature: Float = 0.0f,
        var latencyTestConfiguration: LatencyTestConfiguration = LatencyTestConfiguration(),
        var testsStatus: String = "",
        var experimentDetail: ExperimentDetail = ExperimentDetail(),
        val setupStatus: Int = -1,
    val disableClientStatus: Boolean = false,
    val deviceStatus : DeviceActivation = DeviceActivation(),
    val token: String = "",
    val appBarTitle: String = "",
    val activated  : Boolean = true,
    val clientButtonStatus : String = "",
    val disabledKPIStatus : Boolean = false,
    val buildDate : String = "2025.5.5.105",
    val crashlytics : Boolean=false,
    val isWiFiConnected: Boolean = false,
    val isLocationEnabled: Boolean = false,
    val locationAccuracyLevels:Int = 1,
    var deviceFallen: DeviceFallen = DeviceFallen(
    ),
    val sensorAvailable: Boolean = false,
    val deviceFallenSensitivityLevels: Int = 0,
    val fallenDetection: Boolean= false

)
