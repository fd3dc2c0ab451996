/*
 * Runs a foreground service that watches the accelerometer and gyroscope, treats a large
 * acceleration spike followed by near-rest as a fall, and raises an alarm. Accelerometer readings
 * are split into gravity and linear acceleration. A spike above the current minor threshold arms
 * isFalling, and the next low reading turns the stored spike magnitude into a MINOR, MAJOR or
 * CRITICAL event. That event is stored undelivered, a looping ringtone starts and the app is
 * brought forward; after 15 seconds a scheduled task publishes the latest stored event over MQTT
 * if the view model still reports it as generated. startService must run first so the shared
 * mainViewModel is set before any sensor callback reads it.
 */
package com.nokia.ndt.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import co.yml.charts.common.extensions.isNotNull
import com.google.gson.Gson
import com.nokia.ndt.App
import com.nokia.ndt.ForegroundService
import com.nokia.ndt.MainActivity
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.data.DeviceFallen
import com.nokia.ndt.data.DeviceFallenDetails
import com.nokia.ndt.data.NdtEventDetection
import com.nokia.ndt.data.Topics
import com.nokia.ndt.database.EventDetectionRepository
import com.nokia.ndt.database.EventsDetectionEntity
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import timber.log.Timber
import kotlin.math.sqrt

/**
 * The service is its own SensorEventListener, so one unregisterListener(this) call detaches both
 * sensors at once.
 */
class FallDetectionService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private val repository = EventDetectionRepository(App.appContext())

    private var accelerometer: Sensor? = null
    private var gyroscope: Sensor? = null
    /**
     * A single thread runs the delayed publish task, so two pending publishes never run at the
     * same time; handle keeps the latest scheduled one so a new fall can cancel it.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var handle: ScheduledFuture<*>? = null
    companion object {
        @Volatile
        lateinit var mainViewModel : MainViewModel
        /**
         * Kept in the companion so the ringtone player is shared across service instances; null
         * means nothing is playing or it was released.
         */
        private var mediaPlayer: MediaPlayer? = null
        var running = false

        fun startService(context: Context, mainViewModel: MainViewModel) {
            this.mainViewModel = mainViewModel
            val intent = Intent(context, FallDetectionService::class.java)
            // startForegroundService requires the service to call startForeground soon after
            // starting, which onStartCommand does.
            ContextCompat.startForegroundService(context, intent)
            // running only records that a start or stop was requested from here, not whether the
            // system actually created the service.
            running = true
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, FallDetectionService::class.java))
            running = false
        }
    }

    private val CHANNEL_ID = "fall_detection_channel"
    private val alpha = 0.8f // Low-pass filter factor
    private var currentSensitivity: SensitivityLevel = SensitivityLevel.LOW
    /**
     * These starting values are replaced on the first sensor event, because onSensorChanged
     * applies the view model's sensitivity every time.
     */
    private var thresholdAccelMinor = 150f
    private var thresholdAccelMajor = 200f
    private var thresholdAccelCritical = 250f
    private var previousGyro = FloatArray(3)
    /**
     * lastFallTime is shared by spike detection and shouldTriggerAlert, so either one moving it
     * delays the other.
     */
    private var lastFallTime: Long = 0
    private var lastMovementTime: Long = 0
    private val cooldownPeriod: Long = 15000
    /**
     * gravity holds the low-pass filter state across readings; it starts at zero, so the first few
     * readings report most of gravity as linear acceleration.
     */
    private val gravity = FloatArray(3)
    private val linearAcceleration = FloatArray(3)
    private val FALL_THRESHOLD = 25f
    private val INACTIVITY_THRESHOLD = 1f // Acceleration lower than INACTIVITY_THRESHOLD indicates rest

    // Time windows (in milliseconds)
    private val SPIKE_TIME_THRESHOLD = 15000 // Minimum time between fall detection events
    private val INACTIVITY_TIME_THRESHOLD = 1

    // State variables
    private var isFalling = false
    /**
     * isFalling is set by a spike and cleared only once the following rest is reported, so it
     * links detectFall to detectInactivityAfterFall.
     */
    private var isInactiveAfterFall = false
    /**
     * Holds the spike magnitude until rest is seen; zero marks that no spike is pending.
     */
    private var lastMagnitude = 0f

    override fun onCreate() {
        super.onCreate()
    }

    private fun registerSensors() {
        // Register the accelerometer
        accelerometer?.let {
            // SENSOR_DELAY_NORMAL is a coarse rate, so short impact peaks may fall between
            // samples.
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        } ?: run {
            Timber.e("Accelerometer not available")
        }

        // Register the gyroscope
        gyroscope?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        } ?: run {
            Timber.e("Gyroscope not available")
        }
    }

    private fun unregisterSensors() {
        sensorManager.unregisterListener(this)
    }
    override fun onDestroy() {
        Timber.d("FallDetectionService:onDestroy")
        stopRingtone()
        // Relies on sensorManager having been assigned in onStartCommand; the lateinit field
        // throws if the service is destroyed before that.
        sensorManager.unregisterListener(this) // Unregister the sensor listener
        // shutdownNow interrupts a pending 15-second publish, so an alarm still ringing at
        // teardown is never sent by this service.
        executor.shutdownNow()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(serviceChannel)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return // To prevent crashes
        }
        // Thresholds are refreshed on every reading, so a sensitivity change in the UI takes
        // effect with the next sample.
        setSensitivityLevel(mainViewModel.uiState.value.deviceFallenSensitivityLevels)
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> handleAccelerometerEvent(event)
            Sensor.TYPE_GYROSCOPE -> handleGyroscopeEvent(event)
        }
    }
    /**
     * Spike detection and rest detection both read the same filtered sample, so one reading can
     * arm a fall and a later one completes it.
     */
    private fun handleAccelerometerEvent(event: SensorEvent) {
        // Step 1: Low-pass filter to separate gravity from acceleration
        gravity[0] = (alpha * gravity[0] + (1 - alpha) * event.values[0])
        // Exponential filter: with alpha 0.8, gravity at 0 and a reading of 9.8, gravity becomes
        // 0.2 × 9.8 = 1.96.
        gravity[1] = (alpha * gravity[1] + (1 - alpha) * event.values[1])
        gravity[2] = (alpha * gravity[2] + (1 - alpha) * event.values[2])

        // Step 2: Calculate linear acceleration by removing gravity
        linearAcceleration[0] = event.values[0] - gravity[0]
        // Continuing that example, linear acceleration is 9.8 − 1.96 = 7.84, which is what the
        // thresholds are compared against.
        linearAcceleration[1] = event.values[1] - gravity[1]
        linearAcceleration[2] = event.values[2] - gravity[2]

        // Step 3: Detect fall
        detectFall(linearAcceleration)

        // Step 4: Detect inactivity after fall
        detectInactivityAfterFall(linearAcceleration)
    }

    // Detect if a fall has occurred
    private fun detectFall(acceleration: FloatArray) {
        // Magnitude of acceleration
        val magnitude = sqrt(acceleration[0] * acceleration[0] + acceleration[1] * acceleration[1] + acceleration[2] * acceleration[2])

        // Example at MEDIUM sensitivity: a magnitude of 80 exceeds the minor threshold of 70 and
        // arms a fall, but only if more than 15000 ms have passed since the last recorded fall.
        if (magnitude > thresholdAccelMinor) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastFallTime > SPIKE_TIME_THRESHOLD) {
                isFalling = true
                lastFallTime = currentTime // Record the fall time
                Timber.d("Fall detected - magnitude: %s ", magnitude)
                // Only the first spike inside the window is kept; later, larger spikes within 15
                // seconds do not replace lastMagnitude.
                lastMagnitude = magnitude
            }
        }
    }

    // Detect inactivity after a fall
    private fun detectInactivityAfterFall(acceleration: FloatArray) {
        // Magnitude of acceleration
        val magnitude = sqrt(acceleration[0] * acceleration[0] + acceleration[1] * acceleration[1] + acceleration[2] * acceleration[2])

        // If there was a fall, check if acceleration becomes low
        if (isFalling && magnitude < INACTIVITY_THRESHOLD) {
            // This guard prevents a second report from the same spike, because lastMagnitude is
            // zeroed right after reporting.
            if ( lastMagnitude != 0f) {
                Timber.d("Fall detected - magnitude:: %s  %s", magnitude, lastMagnitude)
                // The gyroscope magnitude comes from the smoothed previousGyro vector, so it
                // reflects recent rotation rather than the exact moment of impact.
                fallDetected(lastMagnitude, calculateMagnitude(previousGyro))
                lastMagnitude = 0f
                // Reset fall detection
                isFalling = false
            }

        }
    }

    /**
     * Classifies the stored spike against the thresholds as they are now; if sensitivity was
     * lowered between spike and rest so the spike sits below the minor threshold, nothing is
     * reported. Example at LOW (100/200/250): 210 gives MAJOR.
     */
    private fun fallDetected(magnitudeAcceleration: Float, gyroMagnitude: Float) {
        val fallType = when {
            magnitudeAcceleration >= thresholdAccelCritical -> FallType.CRITICAL
            magnitudeAcceleration >= thresholdAccelMajor -> FallType.MAJOR
            magnitudeAcceleration >= thresholdAccelMinor -> FallType.MINOR
            else -> return // No significant event detected
        }

        handleFallDetected(fallType, magnitudeAcceleration, gyroMagnitude)
    }


    private fun handleGyroscopeEvent(event: SensorEvent) {
        // Smooth the gyroscope readings
        val newGyro = event.values.copyOf()
        // This filter weights the new sample by alpha, the opposite of the gravity filter: with
        // previous 0 and new 1.0, the result is 0.8.
        val filteredGyro = lowPassFilter(newGyro, previousGyro)
        // lowPassFilter already writes into previousGyro and returns it, so this copy leaves the
        // values unchanged.
        System.arraycopy(filteredGyro, 0, previousGyro, 0, filteredGyro.size)

    }

    private fun lowPassFilter(newValue: FloatArray, previousValue: FloatArray): FloatArray {
        for (i in newValue.indices) {
            // Mutates previousValue in place; callers passing previousGyro share that array with
            // the result.
            previousValue[i] = alpha * newValue[i] + (1 - alpha) * previousValue[i]
        }
        return previousValue
    }

    private fun evaluateFallDetection(magnitudeAcceleration: Float, gyroMagnitude: Float) {
        when {
            magnitudeAcceleration >= thresholdAccelCritical -> {
                handleFallDetected(FallType.CRITICAL, magnitudeAcceleration, gyroMagnitude)
            }
            magnitudeAcceleration >= thresholdAccelMajor -> {
                handleFallDetected(FallType.MAJOR, magnitudeAcceleration, gyroMagnitude)
            }
            magnitudeAcceleration >= thresholdAccelMinor -> {
                handleFallDetected(FallType.MINOR, magnitudeAcceleration, gyroMagnitude)
            }
        }
    }

    private fun calculateMagnitude(values: FloatArray): Float {
        // Euclidean length, e.g. (3, 4, 0) gives 5.
        return sqrt(values.map { it * it }.sum())
    }

    private fun shouldTriggerAlert(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastFallTime >= cooldownPeriod) {
            lastFallTime = currentTime
            true
        } else {
            false
        }
    }

    /**
     * angleChange receives the smoothed gyroscope magnitude and is placed in the message text as a
     * tilt value.
     */
    private fun handleFallDetected(fallType: FallType, acceleration: Float, angleChange: Float) {
        val timestamp = System.currentTimeMillis()
        // Location comes from the application's last stored fix, so coordinates may predate the
        // fall.
        val currentLocation = App.appContext().lastLocation
        val potentialFallRisk = "Sudden movement detected: Potential fall risk (${acceleration} m/s²)."
        val tiltDetected = "Angle change detected: $angleChange° tilt; possible fall indication."
        val latitude = currentLocation.latitude.toString()
        val longitude = currentLocation.longitude.toString()
        // Construct the fall detection message
        val deviceFallenDetails = DeviceFallenDetails(
            angle_change = tiltDetected,
            acceleration_change = potentialFallRisk,
            latitude = latitude,
            longitude = longitude,
        )
        val ndtEventDetection = NdtEventDetection(
            "FALL_DETECTION",  generateEventId(), "GENERATE", fallType.toString(),false, deviceFallenDetails,  timestamp
        )
        actionOnFallDetected( ndtEventDetection )
        // Cancelling the previous timer means only the newest fall schedules a publish, even when
        // two falls arrive within 15 seconds.
        handle?.cancel(true)
        handle = executor.schedule(Runnable {
            // If the user has dealt with the alarm within 15 seconds and the view model no longer
            // reports it as generated, nothing is sent and the ringtone is left to whoever cleared
            // it.
            if (mainViewModel.uiState.value.deviceFallen.generated) {
                stopRingtone()
                // Runs on the executor thread, so the repository reads and the MQTT send here
                // happen off the sensor callback.
                sendEventResult()
            }
        }, 15, TimeUnit.SECONDS)
    }

    private fun actionOnFallDetected(eventDetection: NdtEventDetection) {
        // The record is stored before sounding the alarm, so the delayed task can find it as the
        // latest event.
        insertResult(eventDetection)
        playRingtone()
        bringAppToTheFront()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")
        // Define or update the notification as needed
        createNotificationChannel()

        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // The service is declared with the data sync foreground type; the notification keeps it
        // alive while sensors are registered.
        startForeground(90211, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC) // Pass the desired ID and notification object
        // Sensors are looked up on each start command, not in onCreate, so any call needing
        // sensorManager before the first start would fail.
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        registerSensors()
        // START_NOT_STICKY means the system will not recreate the service after killing it, so
        // monitoring stops until startService is called again.
        return START_NOT_STICKY
    }

    fun deleteFallDetected() {
        stopRingtone()
        val fallen = DeviceFallen(false, System.currentTimeMillis(), false, false)
        // Every stored event is deleted, not only the latest, before the view model state is
        // reset.
        repository.deleteAll()
        ForegroundService.mainViewModel.setDeviceFallen(fallen)
    }
    fun clearFallDetected() {
        stopRingtone()
        // Only the first delivered record is cleared; it is published as a CLEAR event with its
        // details removed so the receiver can match it by event id.
        repository.getDelivered()?.let {
            it.let {
                if (it.isNotEmpty()) {
                    val eventsDetectionEntity = it[0]
                    // These edits change the loaded entity before it is serialized; nothing here
                    // writes them back to the repository.
                    eventsDetectionEntity.eventDetection?.apply {
                        this.eventType = "CLEAR"
                    }
                    eventsDetectionEntity.eventDetection?.apply {
                        this.details = null
                    }
                    ForegroundService.mqttClient.mqttMessageHandler.sendFallDetection(
                        Topics.events,
                        Gson().toJson(eventsDetectionEntity.eventDetection) ?: ""
                    )
                    ForegroundService.mainViewModel.setDeviceFallen(DeviceFallen(false, System.currentTimeMillis(), false, false))
                }
            }
        }
    }

    private fun generateEventId(): String {
        return UUID.randomUUID().toString()
    }

    enum class FallType {
        MINOR,
        MAJOR,
        CRITICAL,
        OFF
    }

    // Map a level index to a sensitivity level
    fun setSensitivityLevel(level: Int) {
        // Index to level mapping: 0 LOW, 1 MEDIUM, 2 HIGH; any other value, including negatives,
        // falls back to LOW.
        val sensitivityLevel = when (level) {
            0 -> SensitivityLevel.LOW
            1 -> SensitivityLevel.MEDIUM
            2 -> SensitivityLevel.HIGH
            else -> SensitivityLevel.LOW // Default to LOW for unknown levels
        }
        setSensitivity(sensitivityLevel)
    }

    private fun setSensitivity(level: SensitivityLevel) {
        // Higher sensitivity lowers every threshold, so smaller spikes count as falls and are
        // graded more severely, e.g. 120 is MINOR at LOW but MAJOR at HIGH.
        when (level) {
            SensitivityLevel.LOW -> {
                thresholdAccelMinor = 100f
                thresholdAccelMajor = 200f
                thresholdAccelCritical = 250f
            }
            SensitivityLevel.MEDIUM -> {
                thresholdAccelMinor = 70f
                thresholdAccelMajor = 150f
                thresholdAccelCritical = 200f
            }
            SensitivityLevel.HIGH -> {
                thresholdAccelMinor = 50f
                thresholdAccelMajor = 100f
                thresholdAccelCritical = 150f
            }
            else -> {}
        }
        currentSensitivity = level
    }

    // Method to trigger the SOS
    fun manualSOS() {
        Timber.d("Manual SOS Triggered!")
        val currentLocation = App.appContext().lastLocation
        val latitude = currentLocation.latitude.toString()
        val longitude = currentLocation.longitude.toString()
        // Construct the fall detection message
        val deviceFallenDetails = DeviceFallenDetails(
            angle_change = null,
            acceleration_change = null,
            latitude = latitude,
            longitude = longitude,
        )
        // A manual SOS is always CRITICAL with the manual flag set and carries no sensor details,
        // only coordinates.
        val ndtEventDetection = NdtEventDetection(
            "FALL_DETECTION",  generateEventId(), "GENERATE", "CRITICAL",true, deviceFallenDetails,  System.currentTimeMillis()
        )
        ForegroundService.mainViewModel.setDeviceFallen(DeviceFallen(true, System.currentTimeMillis(), true, true))
        // Unlike automatic detection there is no ringtone and no 15-second wait; the event is
        // published and stored at once.
        sendResult(ndtEventDetection)
    }

    private fun sendResult(deviceFallen: NdtEventDetection) {
        // The Gson result is used as the payload; the elvis fallback to an empty string only
        // applies if toJson returns null.
        val token = ForegroundService.mqttClient.mqttMessageHandler.sendFallDetection(
            Topics.events,
            Gson().toJson(deviceFallen) ?: ""
        )

        runBlocking {
            repository.insert(
                EventsDetectionEntity(
                    eventDetection = deviceFallen,
                    timestamp = deviceFallen.date,
                    mId = token?.messageId ?: 0,
                    delivered = token?.messageId.isNotNull()
                )
            )
        }
    }

    fun sendEventResult() {
        stopRingtone()
        // Sends whatever record is newest, which is the one insertResult just stored unless
        // another event was inserted since.
        val latestEvent = repository.getLatest()
        if(latestEvent.isNotNull()) {
            val data = latestEvent?.eventDetection
            val token = ForegroundService.mqttClient.mqttMessageHandler.sendFallDetection(
                Topics.events,
                Gson().toJson(data) ?: ""
            )
            updateResult(latestEvent, token)
        }
    }

    private fun showNotification() {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle("Fall Detected")
            .setContentText("Click to view details.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        notificationManager.notify(2001, notification)
    }

    private fun bringAppToTheFront() {
        val packageName = applicationContext.packageName
        // Get the launch intent for your app
        val launchIntent = applicationContext.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            Timber.e("Bring the app to the front if already running.")
            launchIntent.apply {
                // Bring the app to the front if already running, or start if not.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            applicationContext.startActivity(launchIntent)
        } else {
            Timber.e("Unable to launch the app.")
        }
    }

    private fun insertResult(deviceFallen: NdtEventDetection) {
        ForegroundService.mainViewModel.setDeviceFallen(DeviceFallen(true, deviceFallen.date, false, false))
        runBlocking {
                repository.insert(
                    EventsDetectionEntity(
                        eventDetection = deviceFallen,
                        timestamp = deviceFallen.date,
                        mId = 0,
                        delivered = false
                    )
                )
        }
    }

    private fun updateResult(eventsDetectionEntity: EventsDetectionEntity?, token: IMqttDeliveryToken?) {
            // Store the message id of the delivery token
            eventsDetectionEntity?.mId = token?.messageId ?: 0
            if (eventsDetectionEntity?.mId == 0) {
                Timber.d("Failed sending undelivered, not storing")
                return
            }
            eventsDetectionEntity?.delivered = true
            Timber.d("Storing updated token %d", eventsDetectionEntity?.mId)
            if (eventsDetectionEntity != null) {
                repository.update(eventsDetectionEntity)
                // The view model keeps the original event date and changes only the flags, marking
                // the latest alarm as sent.
                ForegroundService.mainViewModel.setDeviceFallen(DeviceFallen(false, mainViewModel.uiState.value.deviceFallen.date, false, true))
            }
    }

    private fun playRingtone() {
        // Creating a player only when none exists stops a second fall from starting an overlapping
        // ringtone.
        if (mediaPlayer == null){
            // Get the default notification sound URI
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Create a MediaPlayer and set the sound URI
            mediaPlayer = MediaPlayer.create(getApplicationContext(), notification)
            mediaPlayer?.apply {
                // Set the MediaPlayer to loop continuously
                isLooping = true

                // Start playing the sound
                start()
            }
        }

    }

    private fun stopRingtone() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            // Release happens even when not playing, and the field is nulled so playRingtone
            // builds a fresh player next time.
            release()
            mediaPlayer = null
        }
    }
}
