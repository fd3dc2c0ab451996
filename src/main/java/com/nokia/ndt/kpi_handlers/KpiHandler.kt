package com.nokia.ndt.kpi_handlers

import android.content.Context
import android.os.PowerManager
import com.nokia.ndt.App
import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.data.TestStartConf
import com.nokia.ndt.mqtt.MQTTClient
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

open class KpiHandler {
    companion object {
        @Volatile
        var testIdMap = HashMap<String, Int>()
        @Volatile
        var testCorrelationIdMap = HashMap<String, Int>()
        @Volatile
        var testIdConfMap = HashMap<String, TestStartConf>()
    }

    private var handle: ScheduledFuture<*>? = null
    private var handleAdditional: ScheduledFuture<*>? = null
    private val pool: ScheduledExecutorService =
        Executors.newScheduledThreadPool(16)
    private val poolAdditional: ScheduledExecutorService =
        Executors.newScheduledThreadPool(8)
    @Volatile
    private var additionalIntervalThread: Boolean = false
    internal var topic: String = ""
    internal var interval: Int = -1
    internal var additionalInterval: Int = -1
    internal val resendInterval = 500L
    /** The client the results are published with; the subclasses use it directly. */
    internal var mqttClient: MQTTClient? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    /** Whether undelivered data should be resent. */
    internal var resendUndelivered = false

    /**
     * PowerManager wake locks are reference counted by default, so each acquire in start or
     * startAdditional needs its own release.
     */
    private var wakeLock: PowerManager.WakeLock =
        (App.appContext().getSystemService(Context.POWER_SERVICE) as PowerManager).run {
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KpiHandler::WakeLock")
        }


    /**
     * getData does nothing here; children override it to collect data
     */
    open fun getData(currentTimeMillis: Long) {

    }

    /**
     * getAdditionalData logs the test maps; children override it to collect additional data
     */
    open fun getAdditionalData(currentTimeMillis: Long) {
        Timber.d("getAdditionalData testIdMap=$testIdMap size=${testIdMap.size} testCorrelationIdMap=$testCorrelationIdMap size=${testCorrelationIdMap.size} testIdConfMap=$testIdConfMap size=${testIdConfMap.size}")
    }

    /**
     * launch is used to launch kpi collection
     */
    fun launch(collectionInterval: Int?, resultTopic: String, client: MQTTClient?) {
        Timber.d("launch topic %s", resultTopic)
        mqttClient = client
        this.interval = collectionInterval ?: -1
        Timber.d("launch interval %d", this.interval)
        this.topic = resultTopic
        // -1 means no interval was given, so nothing is scheduled; a zero or other negative
        // interval would reach scheduleAtFixedRate, which rejects a non-positive period.
        if (this.interval == -1 || mqttClient == null) {
            return
        }
        start()
    }

    /**
     * launchAdditional is used to launch additional kpi collection
     */
    fun launchAdditional(
        collectionInterval: Int?,
        resultTopic: String,
        client: MQTTClient?,
        durationSec: Int?
    ) {
        Timber.d("launch topic %s", resultTopic)
        mqttClient = client
        this.additionalInterval = collectionInterval ?: -1
        // This overwrites the topic that launch set on the same handler.
        this.topic = resultTopic
        Timber.d("launchAdditional additionalInterval %d", this.additionalInterval)
        if (this.additionalInterval == -1 || mqttClient == null) {
            return
        }
        startAdditional(durationSec)
    }

    /**
     * start schedules periodic data collection
     */
    open fun start() {
        wakeLock.acquire()
        handle = pool.scheduleAtFixedRate({
            // The scheduler thread only launches a coroutine, so a slow getData never delays the
            // next tick, and runs may overlap.
            scope.launch(Dispatchers.IO) {
                getData(KpiTime.instance.synchronizedTime)
            }
        }, 0, interval.toLong(), TimeUnit.SECONDS)
    }

    /**
     * stop cancels KpiHandler
     */
    open fun stop() {
        // This stops future ticks only; coroutines already launched in scope keep running.
        handle?.cancel(true)
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    /**
     * startAdditional schedules periodic additional data collection
     */
    open fun startAdditional(durationSec: Int?) {
        // The flag prevents scheduling twice; a repeated call only sets it again.
        if (!additionalIntervalThread) {
            wakeLock.acquire()
            // Set before scheduling, so the first tick, which runs at once, already sees it.
            additionalIntervalThread = true
            handleAdditional = poolAdditional.scheduleAtFixedRate({
                // Checking the flag lets stopAdditional silence ticks already queued before the
                // cancel takes effect.
                if (additionalIntervalThread) {
                    scope.launch(Dispatchers.IO) {
                        // time aligned down to a multiple of the additional interval
                        val timeRounded: Long = KpiTime.instance.time
                        // With an additional interval of 60, a time of 125400 ms becomes 120000.
                        getAdditionalData(timeRounded - (timeRounded % (additionalInterval.toLong() * 1000)))
                    }
                }
            }, 0, additionalInterval.toLong(), TimeUnit.SECONDS)
        }
        additionalIntervalThread = true
    }

    /**
     * stopAdditional cancels additional kpi collection
     */
    open fun stopAdditional() {
        Timber.d("stop launchAdditional additionalIntervalThread %s", additionalIntervalThread)
        handleAdditional?.cancel(true)
        // Clearing the flag lets a later startAdditional schedule again.
        additionalIntervalThread = false
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }
}
