package com.nokia.ndt

import android.provider.Settings

import com.nokia.ndt.utils.CrashlyticsUtil
import com.nokia.ndt.utils.Prefs

/**
 * Sets Crashlytics collection status and user id based on UiEvent and saves the setting in preferences.
 * @param event UiEvent.Crashlytics.
 */
suspend fun setCrashlyticsAndUserId(event: UiEvent.Crashlytics) {
    // Collection is switched first, then the user id is set from ANDROID_ID whether collection is
    // on or off.
    CrashlyticsUtil.setCrashlyticsCollectionEnabled(event.crashlytics)
    CrashlyticsUtil.setUserId(
        Settings.Secure.getString(
            App.appContext().contentResolver, Settings.Secure.ANDROID_ID
        )
    )
    // Saved last, so the preference matches what Crashlytics was just told.
    Prefs.saveCrashlytics(event.crashlytics)
}
