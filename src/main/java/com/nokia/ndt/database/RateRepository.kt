/*
 * Wraps RateDao for callers holding an Application, and takes the DAO from the shared NdtDatabase
 * instance when it is constructed. The write methods switch to Dispatchers.IO, so any coroutine
 * can call them. The Flow getters pass straight through, and the two blocking getters run on the
 * caller's thread.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class RateRepository(application: Application) {
    private val database: NdtDatabase
    private var dao: RateDao
    init {
        database = NdtDatabase.getInstance(application)
        dao = database.rateDao()
    }

    /**
     * deleteOld runs before every insert, but the two calls are not wrapped in one transaction.
     */
    suspend fun insert(value: RateEntity) {
        withContext(Dispatchers.IO){
            dao.deleteOld()
            dao.insert(value)
        }
    }

    suspend fun update(value: RateEntity) {
        withContext(Dispatchers.IO){
            dao.update(value)
        }
    }

    suspend fun delete(value: RateEntity) {
        withContext(Dispatchers.IO){
            dao.delete(value)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO){
            dao.deleteAll()
        }
    }

    fun get(): Flow<RateEntity>{
        return dao.get()
    }

    /**
     * Blocks the calling thread, so it must be called off the main thread.
     */
    fun getDataWithMessageId(messageId: Int): RateEntity {
        return dao.getDataWithMessageId(messageId)
    }
    fun getUndelivered():List<RateEntity>{
        return dao.getUndelivered()
    }
    fun getDataFromLastTwoMinutes(): Flow<List<RateEntity>> = dao.getDataFromLastTwoMinutes()
}
