/*
 * Declares the Room database for the app's KPI, device, location and test-report tables, and hands
 * out one DAO per table group. Repositories call getInstance with any Context and then ask it for
 * a DAO. The first call builds the database under a lock, and every later call returns the cached
 * object. Each time the database opens, a callback turns off synchronous disk writes.
 */
package com.nokia.ndt.database

import android.content.Context
import android.database.SQLException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.concurrent.Executors
import timber.log.Timber

@Database(
    entities = [
        ClientTrafficEntity::class, MemInfoEntity::class,
        RateEntity::class, StatEntity::class,
        LocationEntity::class, WirelessEntity::class,
        DeviceEntity::class, LatencyDetailedReportEntity::class, LatencySummaryReportEntity::class,
        ThroughputDetailedReportEntity::class, ThroughputSummaryReportEntity::class,
        DnsLookUpSummaryReportEntity::class, TracerouteSummaryReportEntity::class,
        EventsDetectionEntity::class, CellInfoEntity::class
    ],
    version = 34,
    exportSchema = true
)
@TypeConverters(Converters::class)
public abstract class NdtDatabase : RoomDatabase() {
    abstract fun clientTrafficDao(): ClientTrafficDao
    // The four DAOs below have their implementations in this package; Room writes the others.
    fun memInfoDao(): MemInfoDao = MemInfoDao_Impl(this)
    abstract fun rateDao(): RateDao
    abstract fun statDao(): StatDao
    abstract fun locationDao(): LocationDao
    fun wirelessDao(): WirelessDao = WirelessDao_Impl(this)
    abstract fun deviceDao(): DeviceDao
    fun testReportDao(): TestReportDao = TestReportDao_Impl(this)
    fun eventDetectionDao(): EventDetectionDao = EventDetectionDao_Impl(this)
    abstract fun cellInfoDao(): CellInfoDao

    companion object {

        /**
         * Volatile lets a thread that skips the lock see the instance once it is written. The
         * second null check inside synchronized means two racing first callers still build only
         * one database.
         */
        @Volatile
        private var INSTANCE: NdtDatabase? = null
        /**
         * A single Converters object is registered through addTypeConverter, so Room uses this
         * instance instead of creating its own.
         */
        private val converters = Converters()

        // Disables synchronous disk writes each time the database is opened
        private val roomCallback = object : RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                try {
                    db.execSQL("PRAGMA synchronous = OFF")
                } catch (e: SQLException) {
                    Timber.tag("NdtDatabase").e(e, "Error setting PRAGMA synchronous")
                }
            }
        }
        fun getInstance(context: Context): NdtDatabase {
            return INSTANCE ?: synchronized(NdtDatabase) {
                // If the schema version has no migration path, all tables are dropped and
                // recreated, and stored data is lost. Transactions run on a pool of eight threads,
                // created once because the builder runs only once.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    NdtDatabase::class.java,
                    "NDT"
                )
                    .addTypeConverter(converters)
                    .fallbackToDestructiveMigration()
                    .setTransactionExecutor(Executors.newFixedThreadPool(8))
                    .addCallback(roomCallback)
                    .build().also {
                        INSTANCE = it
                    }
            }
        }
    }
}
