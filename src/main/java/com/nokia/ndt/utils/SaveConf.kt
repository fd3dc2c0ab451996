/*
 * Writes the ten server configuration fields into a MutablePreferences, for use inside a DataStore
 * edit block where the changes are committed together.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveConf(
    serverUrl: String, username: String, password: String, timestamp: String,
    campusId: String, sliceId: String, networkType: String, token: String, apiUrl: String,
    friendlyName: String
) {
    // Every call overwrites all ten keys. An empty string is stored as a value and does not remove
    // the key, so ServerConfigurationCollector's defaults no longer apply to that field.
    this[Prefs.SERVER_URL] = serverUrl
    this[Prefs.USERNAME] = username
    this[Prefs.PASSWORD] = password
    this[Prefs.TIMESTAMP] = timestamp
    this[Prefs.CAMPUS_ID] = campusId
    this[Prefs.SLICE_ID] = sliceId
    this[Prefs.NETWORK_TYPE] = networkType
    this[Prefs.TOKEN] = token
    this[Prefs.APIURL] = apiUrl
    this[Prefs.FRIENDLY_NAME] = friendlyName
}
