/*
 * Takes the first DataStore snapshot, decodes its NDT_CONF JSON string with Gson into a
 * RegistrationResult, and hands the result back by setting the given ObjectRef's element.
 */
package com.nokia.ndt.utils

import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.data.RegistrationResult

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.first

internal suspend fun loadNdtConf(conf: Ref.ObjectRef<RegistrationResult>) {
    Prefs.getDataStore(App.appContext()).data.first().let {
        conf.element = Gson().fromJson(
            it[Prefs.NDT_CONF],
            RegistrationResult::class.java
        )
    }
}
