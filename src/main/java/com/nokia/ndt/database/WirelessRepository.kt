/*
 * Passes each call through to a WirelessDao that is fetched once from NdtDatabase.getInstance and
 * reused. Each insert runs deleteOld and then adds the row, both inside one Dispatchers.IO block.
 * Query methods return the DAO's Flow or its result directly.
 */
package com.nokia.ndt.database

import android.app.Application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * getDataWithMessageId and getUndelivered block the calling thread; the suspend methods move their
 * work to Dispatchers.IO.
 */
class WirelessRepository(application: Application) {
    private val database = NdtDatabase.getInstance(application)
    private var dao: WirelessDao = database.wirelessDao()

    suspend fun insert(value: WirelessEntity) = withContext(Dispatchers.IO) {
        // deleteOld runs before the insert, so its row count covers only the existing rows and
        // cannot remove the row being added.
        dao.deleteOld()
        dao.insert(value)
    }

    suspend fun update(value: WirelessEntity) = withContext(Dispatchers.IO) {
        dao.update(value)
    }

    suspend fun delete(value: WirelessEntity) = withContext(Dispatchers.IO) {
        dao.delete(value)
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        dao.deleteAll()
    }

    fun get(): Flow<WirelessEntity> {
        return dao.get()
    }

    fun getDataWithMessageId(messageId: Int): WirelessEntity = dao.getDataWithMessageId(messageId)

    fun getUndelivered(): List<WirelessEntity> = dao.getUndelivered()

    fun getWifiDataFromLastTwoMinutes(): Flow<List<WirelessEntity>> =
        dao.getWifiDataFromLastTwoMinutes()
}
