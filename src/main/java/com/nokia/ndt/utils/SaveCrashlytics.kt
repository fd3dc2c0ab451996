/*
 * Stores the crash reporting flag in the given MutablePreferences under CRASHLYTICS.
 */
package com.nokia.ndt.utils

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveCrashlytics(crashlytics: Boolean) {
    this[Prefs.CRASHLYTICS] = crashlytics
}
