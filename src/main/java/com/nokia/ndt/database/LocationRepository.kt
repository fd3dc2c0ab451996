/*
 * Wraps the location DAO from the shared NdtDatabase instance: writes are suspend functions moved
 * to the IO dispatcher, while reads pass the DAO's Flow or blocking results straight through.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class LocationRepository(application: Application) {
    private var dao: LocationDao
    private val database: NdtDatabase = NdtDatabase.getInstance(application)

    init {
        dao = database.locationDao()
    }

    suspend fun insert(location: LocationEntity) {
        withContext(Dispatchers.IO) {
            // Old rows are pruned first, inside the same IO block, so each insert also trims the
            // table.
            dao.deleteOld()
            dao.insert(location)
        }
    }

    suspend fun update(location: LocationEntity) {
        withContext(Dispatchers.IO) {
            dao.update(location)
        }
    }

    suspend fun delete(location: LocationEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(location)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    fun getCurrentLocation(): Flow<LocationEntity> {
        return dao.getCurrentLocation()
    }

    /**
     * Runs on the caller's thread, unlike the suspend writers above.
     */
    fun getDataWithMessageId(messageId: Int): LocationEntity {
        return dao.getDataWithMessageId(messageId)
    }

    fun getUndelivered(): List<LocationEntity> {
        return dao.getUndelivered()
    }

    /**
     * Returns the DAO's Flow as is, so the DAO's query decides which rows it covers.
     */
    fun getDataFromLastTwoMinutes(): Flow<List<LocationEntity>> {
        return dao.getDataFromLastTwoMinutes()
    }
}
