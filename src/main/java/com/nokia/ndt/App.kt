/*
 * Exposes the running Application as a process-wide singleton through appContext(), which throws
 * until it is constructed, and holds a shared lastLocation value.
 */
package com.nokia.ndt

import android.app.Application
import com.nokia.ndt.data.NdtKpiLocation
import timber.log.Timber

class App : Application() {
    init {
        instance = this
        Timber.forest().isEmpty()
    }

    var lastLocation: NdtKpiLocation = NdtKpiLocation()

    companion object {
        private var instance: App? = null

        fun appContext(): App = instance ?: throw IllegalStateException("Application instance is not initialized")
    }
}
