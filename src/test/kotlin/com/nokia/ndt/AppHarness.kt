package com.nokia.ndt

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.provider.FirebaseInitProvider
import com.nokia.ndt.database.DeviceRepository
import com.nokia.ndt.kpi_handlers.KpiHandler
import com.nokia.ndt.tests.TestHandler
import com.nokia.ndt.utils.Prefs
import java.io.File
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Permissions a user grants on the first start. */
val userPermissions = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS
)

const val SERIAL = "serial42"
val device: String get() = Build.MODEL + "/" + SERIAL

/**
 * Prepares the device as the platform would after an install: stored settings and tables start
 * empty (the preferences store and database outlive one Robolectric test), the device has its id,
 * [settings] are written, and Firebase's init provider runs as the platform runs manifest providers.
 */
fun installApp(grant: Boolean = true, settings: suspend () -> Unit = {}) {
    val app = ApplicationProvider.getApplicationContext<App>()
    endApp()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, SERIAL)
    runBlocking(Dispatchers.IO) {
        Prefs.getDataStore(app).edit { it.clear() }
        DeviceRepository(app).clearNdtDatabase()
        settings()
    }
    app.registerActivityLifecycleCallbacks(keepViewModels)
    stateWrites
    if (grant) shadowOf(app).grantPermissions(*userPermissions)
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.nokia.ndt.firebaseinitprovider")
    // Crashlytics' handler ends the test JVM on an uncaught exception: print it first
    val crashlytics = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
        e.printStackTrace()
        // Paho's forced close at a session's end can race Paho's own callback thread
        if (e.stackTrace.firstOrNull()?.className?.startsWith("org.eclipse.paho") != true) crashlytics?.uncaughtException(t, e)
    }
}

/** What an enrolment stores: the local broker and the backend stand-in's addresses. */
suspend fun storeServer() = Prefs.saveConf("tcp://127.0.0.1:1883", "device", "secret", "", "campus", "slice", "5G",
    "token", "http://127.0.0.1:8443", "phone one")

/**
 * An enrolled device whose user presses connect; returns once the session is up and the server's
 * configuration is stored (the test topics are subscribed right after it, hence the pause).
 */
fun connectApp(settings: suspend () -> Unit = {}, inputs: () -> Unit = {}): MainViewModel {
    installApp { storeServer(); settings() }
    inputs()
    val vm = MainViewModel().also { viewModels += it }
    eventually { vm.uiState.value.serverUrl.isNotEmpty() }
    vm.onEvent(UiEvent.ConnectButtonClicked)
    eventually { vm.uiState.value.isConnected && vm.uiState.value.deviceStatus.status }
    eventually { runBlocking { Prefs.getNdtConf() } != null }
    Thread.sleep(1000)
    return vm
}

/**
 * Ends what a test left running, as the end of the app's process would: its services, its MQTT
 * session, its tests. Each class calls it after its tests too, since classes with other shadows
 * run in another sandbox whose statics installApp cannot reach.
 */
fun endApp() {
    val app = ApplicationProvider.getApplicationContext<App>()
    val collecting = ForegroundService.running
    if (ForegroundService.running) ForegroundService.stopService(app)
    services.values.forEach { runCatching { it.destroy() } }
    services.clear()
    runCatching { ForegroundService.mqttClient.disconnect() }
    // a tester that ends at this moment leaves the list that stop walks through: stop the rest again
    runCatching { TestHandler.stop() }.onFailure { TestHandler.stop() }
    TestHandler.latencyTesters.clear()
    TestHandler.bandwidthTesters.clear()
    listOf(KpiHandler.testIdMap, KpiHandler.testCorrelationIdMap, KpiHandler.testIdConfMap).forEach { it.clear() }
    // the KPI restart that the end of a test schedules would write the view model's state seconds later
    runCatching { ForegroundService.mqttClient.mqttMessageHandler.futureHandle?.cancel(false) }
    // an ended run's view models would still answer stored settings' changes with their own writes
    viewModels.forEach { it.viewModelScope.cancel() }
    viewModels.clear()
    // a collection already under way ends while the test's platform still stands
    if (collecting) Thread.sleep(1000)
    // A state written from another thread posts its apply to the main looper, which Robolectric empties
    // between tests: Compose's apply dispatcher would then stay waiting and no later test get idle.
    val end = System.currentTimeMillis() + 3000
    while (System.currentTimeMillis() - lastStateWrite < 300 && System.currentTimeMillis() < end) Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}

/** When a Compose state was last written; installApp starts the watch. */
@Volatile private var lastStateWrite = 0L
private val stateWrites by lazy { Snapshot.registerGlobalWriteObserver { lastStateWrite = System.currentTimeMillis() } }

/** An enrolled device whose user left the client on: the app connects as it starts. */
fun launchEnrolled(settings: suspend () -> Unit = {}) = launchApp {
    storeServer()
    Prefs.saveSetupStatus(1)
    Prefs.saveDisableClientStatus(true)
    settings()
}

/** The app's MQTT session is up. */
fun connected() = ForegroundService.running &&
    runCatching { ForegroundService.mqttClient.isConnected() }.getOrDefault(false)

/** The view models of the runs since the last [endApp]. */
private val viewModels = HashSet<MainViewModel>()

private val keepViewModels = object : Application.ActivityLifecycleCallbacks {
    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) viewModels += activity.vm
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

fun launchApp(grant: Boolean = true, settings: suspend () -> Unit = {}): ActivityScenario<MainActivity> {
    installApp(grant, settings)
    return ActivityScenario.launch(MainActivity::class.java)
}

private val services = HashMap<String, ServiceController<out Service>>()

/** Runs the services the app started or stopped, as the platform does, and the main looper. */
fun runServices() {
    val app = shadowOf(ApplicationProvider.getApplicationContext<App>())
    while (true) {
        val intent = app.nextStartedService ?: break
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Service>
        services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.startCommand(0, 1)
    }
    while (true) {
        val intent = app.nextStoppedService ?: break
        services.remove(intent.component!!.className)?.destroy()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits, running services and the main looper, until [condition] holds. */
fun eventually(seconds: Int = 20, condition: () -> Boolean) {
    repeat(seconds * 10) {
        runServices()
        if (condition()) return
        Thread.sleep(100)
    }
    throw AssertionError("condition not met within $seconds s")
}

/** As [eventually], with the composition's clock running too. */
fun ComposeTestRule.eventuallyOnScreen(seconds: Int = 30, condition: () -> Boolean) =
    eventually(seconds) { mainClock.advanceTimeBy(100); condition() }

fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Presses each text in turn, once it is on screen. */
fun ComposeTestRule.open(vararg texts: String) = texts.forEach {
    eventuallyOnScreen { shows(it) }
    onNodeWithText(it).performClick()
}

/** Debian's mosquitto on 127.0.0.1:1883 with the repository's configuration, started once. */
object Broker {
    fun start() {
        if (isUp()) return
        val binary = if (File("/usr/sbin/mosquitto").exists()) "/usr/sbin/mosquitto" else "mosquitto"
        val process = ProcessBuilder(binary, "-c", File("stubs/backend/mosquitto.conf").absolutePath)
            .redirectErrorStream(true).redirectOutput(File("target/mosquitto.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(50) { if (isUp()) return else Thread.sleep(100) }
        throw IllegalStateException("mosquitto did not start")
    }

    private fun isUp() = runCatching { Socket("127.0.0.1", 1883).close() }.isSuccess
}

/** The stand-in's configuration with every KPI handler switched off. */
fun configurationWithoutKpis() = File("stubs/backend/configuration.json").readText()
    .replace("\"enabled\": true", "\"enabled\": false")

/**
 * A test of the app with the local broker and the backend stand-in, which serves [configuration]
 * (its own file when null); [listen] follows the device's topics as the server would.
 */
@RunWith(RobolectricTestRunner::class)
// one sandbox for every such class: the JVM loads the native iperflib for one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var backend: Backend
    protected open val configuration: String? = null
    private var listener: MqttClient? = null

    @Before
    fun startServers() {
        Broker.start()
        backend = (configuration?.let { Backend(configuration = it) } ?: Backend()).start()
    }

    @After
    fun stopServers() {
        endApp()
        listener?.run { disconnect(); close() }
        backend.stop()
    }

    /** Hands each message on [topic] of the local broker to [handle]. */
    fun listen(topic: String, handle: IMqttMessageListener) {
        val client = listener ?: MqttClient("tcp://127.0.0.1:1883", "test-listener-" + System.nanoTime(), MemoryPersistence())
            .also { it.connect(); listener = it }
        client.subscribe(topic, handle)
    }
}
