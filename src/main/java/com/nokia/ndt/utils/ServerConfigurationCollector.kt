/*
 * Builds a full ServerConfiguration from each Preferences snapshot and emits it downstream, so
 * every upstream snapshot yields one complete configuration object. The fields are passed by
 * position, so their order must match the ServerConfiguration constructor.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.Preferences

import com.nokia.ndt.data.ServerConfiguration

import kotlinx.coroutines.flow.FlowCollector

class ServerConfigurationCollector(
    private val collector: FlowCollector<ServerConfiguration>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Stored values, falling back to built-in defaults where missing
        val serverConf = ServerConfiguration(
            value[Prefs.SERVER_URL] ?: "ssl://broker.example:8883",
            value[Prefs.USERNAME] ?: "ddRXaRjr4WhspTz7L3pQlg==",
            value[Prefs.PASSWORD]
                ?: "xP4k4ThGFUqK8wZ+7mAIIloVVCvMPKAOmPU5TVv0ZgGFnB9YVNsKsKu6Me9SQLkb",
            value[Prefs.TIMESTAMP] ?: "",
            value[Prefs.CAMPUS_ID] ?: "",
            value[Prefs.SLICE_ID] ?: "",
            value[Prefs.NETWORK_TYPE] ?: "",
            value[Prefs.TOKEN] ?: "",
            value[Prefs.APIURL] ?: "https://api.example:8443",
            value[Prefs.FRIENDLY_NAME] ?: "",
        )

        // Emits once per snapshot even when the values are unchanged. A stored empty string is
        // kept as it is, because only a null value falls back to the default.
        collector.emit(serverConf)
    }
}
