/*
 * Wraps the client traffic DAO for callers: writes move to Dispatchers.IO inside suspend
 * functions, while the non-suspend reads query on whatever thread calls them. Each insert runs
 * deleteOld before adding the row.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class ClientTrafficRepository(application: Application) {

    private val database: NdtDatabase = NdtDatabase.getInstance(application)
    private var dao: ClientTrafficDao = database.clientTrafficDao()

    suspend fun insert(value: ClientTrafficEntity) {
        withContext(Dispatchers.IO) {
            // Pruning comes first, in the same IO block but not in a transaction.
            dao.deleteOld()
            dao.insert(value)
        }
    }

    suspend fun update(value: ClientTrafficEntity) {
        withContext(Dispatchers.IO) {
            dao.update(value)
        }
    }

    suspend fun delete(value: ClientTrafficEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(value)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    fun get(): Flow<ClientTrafficEntity> = dao.get()

    /**
     * This is not suspend and is not moved to IO, so the caller picks the thread.
     */
    fun getDataWithMessageId(messageId : Int): ClientTrafficEntity {
        return dao.getDataWithMessageId(messageId)
    }

    fun getUndelivered(): List<ClientTrafficEntity> {
        return dao.getUndelivered()
    }

}
