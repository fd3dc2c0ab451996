package com.nokia.ndt.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The Crashlytics settings the app changes: collection on or off, and the user id of the reports.
 */
object CrashlyticsUtil {
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    fun setUserId(userId: String) {
        FirebaseCrashlytics.getInstance().setUserId(userId)
    }
}
