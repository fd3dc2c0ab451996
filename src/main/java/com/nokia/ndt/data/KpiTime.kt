/*
 * Supplies millisecond timestamps through one lazily created shared instance. A Timer started with
 * the companion caches the clock every 200 ms after a 1 s delay; getSynchronizedTime reads that
 * cache, while getTime reads the live clock.
 */
package com.nokia.ndt.data

import java.util.Timer
import java.util.TimerTask

class KpiTime private constructor() {

    //static method to create instance of Singleton class
    companion object {
        @Volatile
        private var single: KpiTime? = null

        val instance: KpiTime
            @JvmName("instance") get() = getInstance()

        @Volatile
        private var time: Long? = null

        // Refreshes the shared timestamp every 200 ms after a 1 s delay
        private val timer = Timer().scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                time = System.currentTimeMillis()
            }
        }, 1000, 200)

        fun getInstance(): KpiTime {
            if (single == null) {
                synchronized(this) {
                    if (single == null) {
                        single = KpiTime()
                        // Seeds the cache so getSynchronizedTime is non-null before the timer's
                        // first tick.
                        time = System.currentTimeMillis()
                    }
                }
            }

            return single!!
        }

        fun getTimer(): Unit {
            return timer
        }

    }


    val time: Long
        @JvmName("time") get() = getTime()

    val synchronizedTime: Long
        @JvmName("synchronizedTime") get() = getSynchronizedTime()

    fun getTime(): Long {
        return System.currentTimeMillis()
    }

    fun getSynchronizedTime(): Long {
        // Companion is named because the instance property time shadows the cached field; the
        // result can lag the clock by about 200 ms.
        return Companion.time!!
    }

}
