/*
 * Wraps EventDetectionDao on the shared NdtDatabase and passes each call straight through. Only
 * insert moves to the IO dispatcher and clears the table first, so the table keeps a single newest
 * event.
 */
package com.nokia.ndt.database

import android.app.Application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class EventDetectionRepository(application: Application) {

    private var dao: EventDetectionDao
    /**
     * Initialized before the init block runs, so dao can be taken from it there.
     */
    private val database: NdtDatabase = NdtDatabase.getInstance(application)

    init {
        dao = database.eventDetectionDao()
    }
    suspend fun insert(value: EventsDetectionEntity) {
        // The DAO calls below block, so they are moved to the IO dispatcher and callers may
        // suspend from any thread.
        withContext(Dispatchers.IO) {
            // Only the latest event is kept: stored events are cleared before inserting the new one
            dao.deleteAll()
            dao.insert(value)
        }
    }

    /**
     * This and the methods below make blocking DAO calls on the caller's thread, with no
     * dispatcher switch.
     */
    fun update(value: EventsDetectionEntity) {
        dao.update(value)
    }

    fun delete(value: EventsDetectionEntity) {
        dao.delete(value)
    }

    fun deleteAll() {
        dao.deleteAll()
    }

    /**
     * The Flow is returned as is; queries run only when it is collected.
     */
    fun get(): Flow<EventsDetectionEntity> {
        return dao.get()
    }

    fun getDataWithMessageId(messageId: Int): EventsDetectionEntity? {
        return dao.getDataWithMessageId(messageId)
    }

    fun getUndelivered(): MutableList<EventsDetectionEntity> {
        return dao.getUndelivered()
    }
    fun getDelivered(): MutableList<EventsDetectionEntity> {
        return dao.getDelivered()
    }
    fun getLatest(): EventsDetectionEntity {
        return dao.getLatest()
    }
}
