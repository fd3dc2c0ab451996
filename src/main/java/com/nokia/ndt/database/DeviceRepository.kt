/*
 * Stores device KPI records in Room: writes and the full wipe run on Dispatchers.IO in suspend
 * functions, while the plain reads run on the calling thread. Insert first drops rows already
 * marked delivered, so the table keeps only pending records plus the new one.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class DeviceRepository(application: Application) {

    private val database: NdtDatabase = NdtDatabase.getInstance(application)
    private var dao: DeviceDao = database.deviceDao()

    suspend fun insert(value: DeviceEntity) {
        withContext(Dispatchers.IO) {
            dao.deleteOld()
            dao.insert(value)
        }
    }

    suspend fun update(value: DeviceEntity) {
        withContext(Dispatchers.IO) {
            dao.update(value)
        }
    }

    suspend fun delete(value: DeviceEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(value)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    fun get(): Flow<DeviceEntity> = dao.get()

    fun getDataWithMessageId(messageId : Int): DeviceEntity? {
        return dao.getDataWithMessageId(messageId)
    }


    fun getUndelivered(): List<DeviceEntity>? {
        return dao.getUndelivered()
    }

    /**
     * This empties every table in the database, not just deviceEntity.
     */
    suspend fun clearNdtDatabase() {
        withContext(Dispatchers.IO) {
            database.clearAllTables()
        }
    }

}
