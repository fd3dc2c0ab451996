/*
 * Defines a closed set of messages exchanged with the UI, where each case carries at most the
 * values it needs. Because the class is sealed, a when over a UiEvent can be exhaustive without an
 * else branch, so adding a new case makes every such exhaustive when fail to compile until it
 * handles that case.
 */
package com.nokia.ndt

import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.LatencyTestConfiguration

sealed class UiEvent {
    data class SetupStatus(val setupStatus : Int)  : UiEvent()
    data class ClientButtonStatus(val clientButtonStatus : String)  : UiEvent()
    data class AppBarTitle(val appBarTitle : String)  : UiEvent()
    data class ServerUrlChanged(val serverUrl: String) : UiEvent()
    data class UsernameChanged(val username: String) : UiEvent()
    data class PasswordChanged(val password: String) : UiEvent()
    data class BuildDate(val buildDate: String) : UiEvent()
    data class Crashlytics(val crashlytics: Boolean) : UiEvent()
    /**
     * Carries ten configuration values in a single event, all typed as strings, including the
     * timestamp.
     */
    data class ConfigurationChanged(val serverUrl: String,
                                    val username:String,
                                    val password:String,
                                    val timestamp:String,
                                    val campusId: String,
                                    val sliceId: String,
                                    val networkType: String,
                                    val token: String,
                                    val apiUrl: String,
                                    val friendlyName: String
                                    ) : UiEvent()

    data class LatencyConfigurationChanged(val latencyTestConfiguration: LatencyTestConfiguration) : UiEvent()
    data class QRcodeScannerProgressText(val qrcodeScannerProgressText : String)  : UiEvent()
    data class WiFiConnected(val isWiFiConnected : Boolean)  : UiEvent()
    /**
     * Cases without a payload are singleton objects, so they compare by identity and are not
     * allocated each time one is sent.
     */
    object TestsExecute : UiEvent()
    object ConnectButtonClicked : UiEvent()
    object ConnectFallenDetectionButtonClicked : UiEvent()
    object DisConnectFallenDetectionButtonClicked : UiEvent()
    object DisConnectButtonClicked : UiEvent()
    object Connected: UiEvent()
    data class DisableClientStatus(val disableClientStatus : Boolean)  : UiEvent()
    object Disconnected : UiEvent()
    data class LocationAccuracyLevel(val locationAccuracyLevels : Int)  : UiEvent()
    data class DeviceFallenSensitivityLevels(val deviceFallenSensitivityLevels : Int)  : UiEvent()
    data class LocationEnabled(val isLocationEnabled : Boolean)  : UiEvent()
    /**
     * Unlike its siblings this is a plain class, so two instances holding an equal deviceStatus
     * are not equal, and it has no generated copy or toString.
     */
    class DeviceStatus(val deviceStatus : DeviceActivation)  : UiEvent()
    data class SensorAvailable(val sensorAvailable: Boolean) : UiEvent()
}
