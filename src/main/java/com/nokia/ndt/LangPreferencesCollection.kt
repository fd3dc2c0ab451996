package com.nokia.ndt

import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Mirrors the language preference string into the target, reading preferences on the IO dispatcher
 * and suspending until the preference flow completes or the caller is cancelled.
 */
suspend fun collectLangPreferences(target: MutableStateFlow<String>) {
    Prefs.langPreferences.flowOn(Dispatchers.IO).collect(object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            target.value = value
        }

    })
}
