/*
 * Mirrors the crashlytics preference into a state flow, suspending for as long as the preference
 * flow keeps emitting.
 */
package com.nokia.ndt

import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn

suspend fun collectCrashlytics(target: MutableStateFlow<Boolean>) {
    // flowOn moves only the upstream preference reads to the IO dispatcher, so the target is
    // written in the caller's context.
    Prefs.crashlytics.flowOn(Dispatchers.IO)
        .collect(object : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                target.value = value
            }

        })
}
