/*
 * Forwards each emitted client traffic entity into the given state flow, which holds only the
 * newest value for its readers.
 */
package com.nokia.ndt

import com.nokia.ndt.database.ClientTrafficEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class ClientTrafficInfoCollector(
    private val target: MutableStateFlow<ClientTrafficEntity>
) : FlowCollector<ClientTrafficEntity> {
    override suspend fun emit(value: ClientTrafficEntity) {
        target.value = value
    }
}
