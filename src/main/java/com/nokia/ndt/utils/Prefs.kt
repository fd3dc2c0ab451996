package com.nokia.ndt.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.data.DeviceActivationDetails
import com.nokia.ndt.data.LatencyTestConfiguration
import com.nokia.ndt.data.RegistrationResult
import com.nokia.ndt.data.ServerConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Application configuration stored in persistent storage.
 */
object Prefs {
    /**
     * The file name "conf" selects the file on disk, so renaming it leaves earlier values unread.
     * Keeping the delegate inside this object gives one DataStore instance for the file; DataStore
     * does not allow two active instances on the same file.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "conf")

    @JvmName("dataStoreOf")
    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    /**
     * Flow forms of the settings, read through the flows beside this object with their own
     * defaults.
     */
    val serverConfiguration: Flow<ServerConfiguration>
        @JvmName("serverConfigurationFlow") get() = ServerConfigurationFlow(getDataStore(App.appContext()).data)
    val latencyTestConfiguration: Flow<LatencyTestConfiguration>
        @JvmName("latencyTestConfigurationFlow") get() = LatencyTestConfigurationFlow(getDataStore(App.appContext()).data)
    val setupStatus: Flow<Int>
        @JvmName("setupStatusFlow") get() = SetupStatusFlow(getDataStore(App.appContext()).data)
    val crashlytics: Flow<Boolean>
        @JvmName("crashlyticsFlow") get() = getCrashlytics()
    val disableClientStatus: Flow<Boolean>
        @JvmName("disableClientStatusFlow") get() = DisableClientStatusFlow(getDataStore(App.appContext()).data)
    val locationAccuracyLevel: Flow<Int>
        @JvmName("locationAccuracyLevelFlow") get() = LocationAccuracyLevelFlow(getDataStore(App.appContext()).data)
    val fallenDetection: Flow<Boolean>
        @JvmName("fallenDetectionFlow") get() = FallenDetectionFlow(getDataStore(App.appContext()).data)
    val fallenDetectionSensitivity: Flow<Int>
        @JvmName("fallenDetectionSensitivityFlow") get() = FallenDetectionSensitivityFlow(getDataStore(App.appContext()).data)
    val langPreferences: Flow<String>
        @JvmName("langPreferencesFlow") get() = LangPreferencesFlow(getDataStore(App.appContext()).data)

    /**
     * Key names are the stored identifiers. Renaming one makes values saved under the old name
     * unreadable. Reusing a name with a different value type makes reads of that key fail.
     */
    val SERVER_URL = stringPreferencesKey("serverurl")
    val USERNAME = stringPreferencesKey("username")
    val PASSWORD = stringPreferencesKey("password")
    val TIMESTAMP = stringPreferencesKey("timestamp")
    val CAMPUS_ID = stringPreferencesKey("campusId")
    val SLICE_ID = stringPreferencesKey("sliceId")
    val NETWORK_TYPE = stringPreferencesKey("networkType")
    val TOKEN = stringPreferencesKey("token")
    val APIURL = stringPreferencesKey("apiUrl")
    val FRIENDLY_NAME = stringPreferencesKey("friendlyName")
    val NDT_CONF = stringPreferencesKey("ndt_configuration")
    val LATENCY_TEST_PACKET_SIZE = stringPreferencesKey("latpacketsize")
    val LATENCY_TEST_PROTOCOL = stringPreferencesKey("latprotocol")
    val LATENCY_TEST_DESTINATION = stringPreferencesKey("latdestination")
    val LATENCY_TEST_DURATION = stringPreferencesKey("latduration")
    val LATENCY_TEST_INTERVAL = stringPreferencesKey("latinterval")
    val SETUP_STATUS = intPreferencesKey("setupStatus")
    val DISABLE_CLIENT_STATUS = booleanPreferencesKey("disableClientStatus")
    val CRASHLYTICS = booleanPreferencesKey("crashlytics")
    val DEVICE_STATUS = booleanPreferencesKey("deviceStatus")
    val DEVICE_STATUS_MESSAGE = stringPreferencesKey("deviceStatusMessage")
    val DEVICE_STATUS_PROGRESS = booleanPreferencesKey("deviceStatusProgress")
    val LANG_PREFERENCES = stringPreferencesKey("langPreferences")
    val TESTS_STATUS_ID = stringPreferencesKey("testsStatusId")
    val FALLEN_DETECTION = booleanPreferencesKey("fallenDetection")
    val DEVICE_FALLEN_SENSITIVITY_LEVEL = intPreferencesKey("deviceFallenSensitivityLevels")
    val LOCATION_ACCURACY_LEVEL = intPreferencesKey("locationAccuracyLevel")

    /**
     * Stores new NDT configuration into persistent storage.
     * @param ndtConf new NDT configuration
     */
    suspend fun saveNdtConf(ndtConf: String) =
        withContext(Dispatchers.IO) {
            // edit applies the change atomically and suspends until it is persisted. Readers of
            // the data flows then receive the new snapshot.
            App.appContext().dataStore.edit {
                it[NDT_CONF] = ndtConf
            }
        }

    /**
     * Loads NDT configuration from device's persistent storage.
     * @return NDT configuration if exists, `null` if doesn't
     */
    suspend fun getNdtConf(): RegistrationResult? {
        // Assigned inside the withContext block so the IO-dispatched read can hand its result back
        // to the caller.
        var ndtConf: RegistrationResult?
        withContext(Dispatchers.IO) {
            // firstOrNull reads the current snapshot once instead of collecting updates. The
            // result is null when no configuration was ever saved.
            ndtConf = App.appContext().dataStore.data.map {
                it[NDT_CONF]?.fromJson(RegistrationResult::class.java)
            }.firstOrNull()
        }
        return ndtConf
    }

    /**
     * Loads server configuration from device's persistent storage.
     * @return server configuration
     */
    fun getServerConfiguration(): Flow<ServerConfiguration?> =
        App.appContext().dataStore.data.map {
            // A fresh object is emitted even when nothing has been saved, with every field empty.
            // The flow itself never emits null.
            ServerConfiguration(
                serverUrl = it[SERVER_URL] ?: "",
                username = it[USERNAME] ?: "",
                password = it[PASSWORD] ?: "",
                timestamp = it[TIMESTAMP] ?: "",
                campusId = it[CAMPUS_ID] ?: "",
                sliceId = it[SLICE_ID] ?: "",
                networkType = it[NETWORK_TYPE] ?: "",
                token = it[TOKEN] ?: "",
                apiUrl = it[APIURL] ?: "",
                friendlyName = it[FRIENDLY_NAME] ?: ""
            )
        }

    /**
     * Stores new device's server configuration into persistent storage.
     */
    suspend fun saveConf(
        serverUrl: String?,
        username: String?,
        password: String?,
        timestamp: String?,
        campusId: String?,
        sliceId: String?,
        networkType: String?,
        token: String?,
        apiUrl: String?,
        friendlyName: String?
    ) {
        // A null argument leaves that key as it was, so this method can never clear a stored
        // value. All non-null values are written in one atomic edit.
        App.appContext().dataStore.edit { settings ->
            serverUrl?.run { settings[SERVER_URL] = this }
            username?.run { settings[USERNAME] = this }
            password?.run { settings[PASSWORD] = this }
            timestamp?.run { settings[TIMESTAMP] = this }
            campusId?.run { settings[CAMPUS_ID] = this }
            sliceId?.run { settings[SLICE_ID] = this }
            networkType?.run { settings[NETWORK_TYPE] = this }
            token?.run { settings[TOKEN] = this }
            apiUrl?.run { settings[APIURL] = this }
            friendlyName?.run { settings[FRIENDLY_NAME] = this }
        }
    }

    /**
     * Loads latency test configuration from device's persistent storage.
     * @return latency test configuration
     */
    fun getLatencyTestConfiguration(): Flow<LatencyTestConfiguration?> =
        App.appContext().dataStore.data.map {
            // Every field falls back to a default, so a device that never saved a configuration
            // still reads a full one, e.g. packet size "64" and interval "0.1". All values stay
            // strings.
            LatencyTestConfiguration(
                packetSize = it[LATENCY_TEST_PACKET_SIZE] ?: "64",
                protocol = it[LATENCY_TEST_PROTOCOL] ?: "UDP",
                destination = it[LATENCY_TEST_DESTINATION] ?: "10.1.2.3",
                duration = it[LATENCY_TEST_DURATION] ?: "10",
                interval = it[LATENCY_TEST_INTERVAL] ?: "0.1"
            )
        }

    /**
     * Stores new latency test configuration into persistent storage.
     */
    suspend fun saveLatencyTestConf(conf: LatencyTestConfiguration?) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                // A null conf resets all five keys to the same defaults the reader falls back to.
                // Keep both sets of literals equal, or an unset key and a reset key will read
                // differently.
                it[LATENCY_TEST_PACKET_SIZE] = conf?.packetSize ?: "64"
                it[LATENCY_TEST_PROTOCOL] = conf?.protocol ?: "UDP"
                it[LATENCY_TEST_DESTINATION] = conf?.destination ?: "10.1.2.3"
                it[LATENCY_TEST_DURATION] = conf?.duration ?: "10"
                it[LATENCY_TEST_INTERVAL] = conf?.interval ?: "0.1"
            }
        }

    /**
     * Stores new location accuracy level into persistent storage.
     * @param locationAccuracyLevel new location accuracy level
     */
    suspend fun setLocationAccuracyLevel(locationAccuracyLevel: Int) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[LOCATION_ACCURACY_LEVEL] = locationAccuracyLevel
            }
        }

    /**
     * Loads location accuracy level from device's persistent storage.
     * @return location accuracy level value
     */
    fun getLocationAccuracyLevel(): Flow<Int?> =
        App.appContext().dataStore.data.map { it[LOCATION_ACCURACY_LEVEL] ?: 0 }

    /**
     * Stores new fallen detection sensitivity parameter into persistent storage.
     * @param deviceFallenSensitivityLevels new fallen detection sensitivity parameter
     */
    suspend fun setFallenDetectionSensitivity(deviceFallenSensitivityLevels: Int) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[DEVICE_FALLEN_SENSITIVITY_LEVEL] = deviceFallenSensitivityLevels
            }
        }

    /**
     * Loads fallen detection sensitivity parameter from device's persistent storage.
     * @return fallen detection sensitivity parameter
     */
    fun getFallenDetectionSensitivity(): Flow<Int?> =
        App.appContext().dataStore.data.map { it[DEVICE_FALLEN_SENSITIVITY_LEVEL] ?: 1 }

    /**
     * Stores new fallen detection state into persistent storage.
     * @param fallenDetection new fallen detection state
     */
    suspend fun saveFallenDetection(fallenDetection: Boolean) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[FALLEN_DETECTION] = fallenDetection
            }
        }

    /**
     * Loads fallen detection state from device's persistent storage.
     * @return `true` if detection enabled, `false` if disabled
     */
    fun getFallenDetection(): Flow<Boolean?> =
        App.appContext().dataStore.data.map { it[FALLEN_DETECTION] ?: false }

    /**
     * Stores new device's setup status value into persistent storage.
     * @param setupStatus new device's setup status value
     */
    suspend fun saveSetupStatus(setupStatus: Int) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[SETUP_STATUS] = setupStatus
            }
        }

    /**
     * Loads device's setup status value from persistent storage.
     * @return current device's setup status value
     */
    fun getSetupStatus(): Flow<Int?> =
        App.appContext().dataStore.data.map { it[SETUP_STATUS] ?: 0 }

    /**
     * Stores new disabled client status value into persistent storage.
     * @param disableClientStatus new disabled client status value
     */
    suspend fun saveDisableClientStatus(disableClientStatus: Boolean) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[DISABLE_CLIENT_STATUS] = disableClientStatus
            }
        }

    /**
     * Loads disabled client status from persistent storage.
     * @return current disabled client status
     */
    fun getDisableClientStatus(): Flow<Boolean?> =
        App.appContext().dataStore.data.map { it[DISABLE_CLIENT_STATUS] ?: false }

    /**
     * Stores new Crashlytics state into persistent storage.
     * @param crashlytics new Crashlytics state
     */
    suspend fun saveCrashlytics(crashlytics: Boolean) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[CRASHLYTICS] = crashlytics
            }
        }

    /**
     * Loads Crashlytics state from persistent storage.
     * @return `true` if Crashlytics is enabled, `false` if disabled
     */
    fun getCrashlytics(): Flow<Boolean> =
        App.appContext().dataStore.data.map { it[CRASHLYTICS] ?: false }

    /**
     * Stores current device activation status into device's persistent storage.
     * @param deviceStatus new device activation status
     */
    suspend fun saveDeviceStatus(deviceStatus: DeviceActivation?) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                // A null deviceStatus stores false, "" and false. These equal the reader's
                // defaults, so after saving null, getDeviceStatus cannot be told apart from a
                // device that never saved a status.
                it[DEVICE_STATUS] = deviceStatus?.status ?: false
                it[DEVICE_STATUS_MESSAGE] = deviceStatus?.details?.message ?: ""
                it[DEVICE_STATUS_PROGRESS] = deviceStatus?.inProgress ?: false
            }
        }

    /**
     * Loads current device status from device's persistent storage.
     * @return current device activation status
     */
    fun getDeviceStatus(): Flow<DeviceActivation?> =
        App.appContext().dataStore.data.map {
            DeviceActivation(
                status = it[DEVICE_STATUS] ?: false,
                details = DeviceActivationDetails(message = it[DEVICE_STATUS_MESSAGE] ?: ""),
                inProgress = it[DEVICE_STATUS_PROGRESS] ?: false
            )
        }

    /**
     * Stores new tests status into persistent storage.
     * @param iocCorrelationId new tests status
     */
    suspend fun saveTestsStatus(iocCorrelationId: String) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[TESTS_STATUS_ID] = iocCorrelationId
            }
        }

    /**
     * Removes test status from persistent storage.
     */
    suspend fun deleteTestsStatus() =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                // After removal, getTestsStatus emits null. This is the only key here with no read
                // default, so null means no stored id.
                it.remove(TESTS_STATUS_ID)
            }
        }

    /**
     * Loads tests status from persistent storage.
     * @return current tests status
     */
    fun getTestsStatus(): Flow<String?> =
        App.appContext().dataStore.data.map { it[TESTS_STATUS_ID] }

    /**
     * Stores new language settings into persistent storage.
     */
    suspend fun saveLangPreferences(langPreferences: String) =
        withContext(Dispatchers.IO) {
            App.appContext().dataStore.edit {
                it[LANG_PREFERENCES] = langPreferences
            }
        }

    /**
     * Loads current language settings from persistent storage.
     */
    fun getLangPreferences(): Flow<String> =
        App.appContext().dataStore.data.map { it[LANG_PREFERENCES] ?: "RU" }
}

/**
 * Parses this JSON text into the given class.
 */
fun <T> String.fromJson(type: Class<T>): T = Gson().fromJson(this, type)
