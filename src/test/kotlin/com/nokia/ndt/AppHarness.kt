package com.nokia.ndt

import android.Manifest
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Permissions a user grants on the first start. */
val userPermissions = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS
)

/**
 * Starts MainActivity as the platform would after an install: stored settings and tables start
 * empty (the preferences store and database outlive one Robolectric test), [settings] are written
 * first, and Firebase's init provider runs as the platform runs manifest providers.
 */
fun launchApp(grant: Boolean = true, settings: suspend () -> Unit = {}): ActivityScenario<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<App>()
    runBlocking(Dispatchers.IO) {
        Prefs.getDataStore(app).edit { it.clear() }
        DeviceRepository(app).clearNdtDatabase()
        settings()
    }
    if (grant) shadowOf(app).grantPermissions(*userPermissions)
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.nokia.ndt.firebaseinitprovider")
    return ActivityScenario.launch(MainActivity::class.java)
}
