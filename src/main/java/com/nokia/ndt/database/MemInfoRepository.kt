/*
 * Gives callers memory-info rows through MemInfoDao from the shared NdtDatabase: each write
 * suspends and runs on Dispatchers.IO, and reads return the DAO's results directly.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class MemInfoRepository(application: Application) {
    private var dao: MemInfoDao
    private val database: NdtDatabase = NdtDatabase.getInstance(application)

    init {
        dao = database.memInfoDao()
    }

    suspend fun insert(value: MemInfoEntity) {
        withContext(Dispatchers.IO) {
            // Pruning runs before the insert in the same IO block, so rows that deleteOld's
            // three-minute rule marks as old are dropped on every write.
            dao.deleteOld()
            dao.insert(value)
        }
    }

    suspend fun update(value: MemInfoEntity) {
        withContext(Dispatchers.IO) {
            dao.update(value)
        }
    }

    suspend fun delete(value: MemInfoEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(value)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    fun get(): Flow<MemInfoEntity> {
        return dao.get()
    }

    /**
     * Blocking read on the caller's thread.
     */
    fun getDataWithMessageId(messageId: Int): MemInfoEntity {
        return dao.getDataWithMessageId(messageId)
    }

    fun getUndelivered(): List<MemInfoEntity> {
        return dao.getUndelivered()
    }
}
