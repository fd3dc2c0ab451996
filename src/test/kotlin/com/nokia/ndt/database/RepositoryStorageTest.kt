/*
 * Runs the repositories against the app's database. Rows are stored and returned as undelivered
 * until an update marks them delivered, and a later insert prunes rows. The mem-info repository
 * prunes rows older than thirty minutes on insert, while the device repository prunes delivered
 * rows. Every test starts from emptied tables, since the asserted lists assume only the rows
 * inserted here.
 */
package com.nokia.ndt.database

import com.nokia.ndt.App
import com.nokia.ndt.data.NdtKpiDevice
import com.nokia.ndt.data.NdtKpiMemInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryStorageTest {

    @Before
    fun emptyTables() = runBlocking(Dispatchers.IO) {
        // The mem-info test expects exactly one undelivered row after its two inserts, so the
        // tables must be empty first.
        DeviceRepository(App.appContext()).clearNdtDatabase()
    }

    @Test
    fun givenMemInfoDaoStoresFindsUndeliveredMarksDeliveredAndDropsOldRows() = runBlocking(Dispatchers.IO) {
        val repository = MemInfoRepository(App.appContext())
        val now = System.currentTimeMillis()
        // 31 * 60_000 ms is 31 minutes back, just past the 30-minute limit, so the next insert
        // removes this row.
        repository.insert(MemInfoEntity(memInfo = NdtKpiMemInfo(MemTotal = 1, date = now - 31 * 60_000), timestamp = now - 31 * 60_000, mId = 1))
        repository.insert(MemInfoEntity(memInfo = NdtKpiMemInfo(MemTotal = 8, MemFree = 3, date = now), timestamp = now, mId = 7))

        // the insert of the second row removed the first, older than 30 minutes
        val undelivered = repository.getUndelivered()
        assertEquals(listOf(7), undelivered.map { it.mId })
        // get() emits the remaining row, whose stored KPI equals what was inserted, field by
        // field.
        assertEquals(NdtKpiMemInfo(MemTotal = 8, MemFree = 3, date = now), repository.get().first().memInfo)

        val row = repository.getDataWithMessageId(7)
        row.delivered = true
        repository.update(row)
        assertTrue(repository.getUndelivered().isEmpty())
        // After the update, the lookup by message id 7 returns null, not the delivered row.
        assertNull(repository.getDataWithMessageId(7))
    }

    @Test
    fun generatedDeviceDaoStoresFindsUndeliveredMarksDeliveredAndDropsDeliveredRows() = runBlocking(Dispatchers.IO) {
        val repository = DeviceRepository(App.appContext())
        repository.insert(DeviceEntity(device = NdtKpiDevice(BatteryLevel = 80), timestamp = 1, mId = 3))
        // This repository's getUndelivered and getDataWithMessageId return nullable values, hence
        // the !! here and below.
        assertEquals(listOf(3), repository.getUndelivered()!!.map { it.mId })

        val row = repository.getDataWithMessageId(3)!!
        row.delivered = true
        repository.update(row)
        assertTrue(repository.getUndelivered()!!.isEmpty())

        // the next insert drops the delivered row
        repository.insert(DeviceEntity(device = NdtKpiDevice(BatteryLevel = 70), timestamp = 2, mId = 4))
        assertNull(repository.getDataWithMessageId(3))
        // With id 3 dropped, only id 4 with battery 70 remains for get() to emit.
        assertEquals(70, repository.get().first().device!!.BatteryLevel)
    }
}
