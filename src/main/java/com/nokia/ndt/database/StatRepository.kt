/*
 * Wraps the stat DAO from the shared database instance so its writes and one-shot reads run as
 * suspend calls on the IO dispatcher. The constructor fetches the database and DAO once and every
 * method reuses them; insert first runs deleteOld and then inserts.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class StatRepository(application: Application) {
    private var dao: StatDao
    private val database: NdtDatabase

    init {
        database = NdtDatabase.getInstance(application)
        dao = database.statDao()
    }

    suspend fun insert(value: StatEntity) {
        withContext(Dispatchers.IO) {
            // Pruning runs before the insert in the same IO block, so that deleteOld call cannot
            // remove the row being added.
            dao.deleteOld()
            dao.insert(value)
        }
    }

    suspend fun update(value: StatEntity) {
        withContext(Dispatchers.IO) {
            dao.update(value)
        }
    }

    suspend fun delete(value: StatEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(value)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    /**
     * Not wrapped in withContext, so this method returns the DAO's Flow without moving it to IO.
     */
    fun get(): Flow<StatEntity> {
        return dao.get()
    }

    // gets saved data saved in database with given message Id
    suspend fun getDataWithMessageId(messageId: Int): StatEntity {
        return withContext(Dispatchers.IO) {
            dao.getDataWithMessageId(messageId)
        }
    }

    //Get undelivered messages
    suspend fun getUndelivered():MutableList<StatEntity> {
        return withContext(Dispatchers.IO) { dao.getUndelivered() }
    }

}
