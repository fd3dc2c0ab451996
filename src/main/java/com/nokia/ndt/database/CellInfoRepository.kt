/*
 * Wraps CellInfoDao: suspend writes switch to Dispatchers.IO, Flow queries pass straight through,
 * and getDataWithMessageId and getUndelivered run their blocking query on the caller's thread.
 * insert trims old rows before each write, which keeps the table near 1000 rows.
 */
package com.nokia.ndt.database

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class CellInfoRepository(
    application: Application
) {
    private lateinit var database: NdtDatabase
    private lateinit var dao: CellInfoDao

    /**
     * Calling value right away opens the database during construction; nothing is deferred.
     */
    init {
        database = lazy { NdtDatabase.getInstance(application) }.value
        dao = lazy { database.cellInfoDao() }.value
    }

    suspend fun insert(cellInfo: CellInfoEntity) {
        withContext(Dispatchers.IO) {
            // Trimming runs before the insert, so a full table of 1000 rows becomes 1001 until the
            // next insert.
            dao.deleteOld()
            dao.insert(cellInfo)
        }
    }

    suspend fun update(cellInfo: CellInfoEntity) {
        withContext(Dispatchers.IO) {
            dao.update(cellInfo)
        }
    }

    suspend fun delete(cellInfo: CellInfoEntity) {
        withContext(Dispatchers.IO) {
            dao.delete(cellInfo)
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }

    fun getAllCellInfo(): Flow<List<CellInfoEntity>> {
        return dao.getAllCellInfos()
    }

    fun getLatestSlot1CellInfo(): Flow<CellInfoEntity> {
        return dao.getLatestSlot1CellInfo()
    }

    fun getLatestSlot2CellInfo(): Flow<CellInfoEntity> {
        return dao.getLatestSlot2CellInfo()
    }

    fun getDataWithMessageId(messageId: Int) : CellInfoEntity {
        return dao.getDataWithMessageId(messageId);
    }

    fun getUndelivered() : List<CellInfoEntity> {
        return dao.getUndelivered()
    }

    fun getCellularDataFromLastTwoMinutes(): Flow<List<CellInfoEntity>> {
        return dao.getCellularDataFromLastTwoMinutes()
    }
}
