/*
 * Hosts the app's single activity and its Compose shell. MainActivity picks or creates the
 * MainViewModel, runs a chain of permission requests, asks Play for an immediate update and then
 * sets either the fall screen or MainScreenView as content. MainScreenView reads the view model's
 * uiState to build the top bar, the bottom navigation, the start-test button and NavigationGraph,
 * and every route in that graph receives the same view model. The two exclusion sets decide on
 * which titles the bottom bar and the button are hidden. Permission answers come back through
 * onRequestPermissionsResult, which moves the chain on by request code.
 */
package com.nokia.ndt

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import co.yml.charts.common.extensions.isNotNull
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nokia.ndt.presentation.BottomNavItem
import com.nokia.ndt.presentation.CellularScreen
import com.nokia.ndt.presentation.ConnectionErrorScreen
import com.nokia.ndt.presentation.DeviceScreen
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.SetLocale
import com.nokia.ndt.presentation.SettingsScreen
import com.nokia.ndt.presentation.WifiScreen
import com.nokia.ndt.presentation.detections.DeviceFallenScreen
import com.nokia.ndt.presentation.firstuser.AboutScreen
import com.nokia.ndt.presentation.firstuser.AppInfoScreen
import com.nokia.ndt.presentation.firstuser.EulaContentScreen
import com.nokia.ndt.presentation.firstuser.FirstUserScreen
import com.nokia.ndt.presentation.firstuser.OnboardOneScreen
import com.nokia.ndt.presentation.firstuser.OnboardTwoScreen
import com.nokia.ndt.presentation.firstuser.PrivacyContentScreen
import com.nokia.ndt.presentation.firstuser.SettingsDiagnosticData
import com.nokia.ndt.presentation.firstuser.SupplementalContentScreen
import com.nokia.ndt.presentation.qrcode.ERROR_SCREEN
import com.nokia.ndt.presentation.qrcode.QrCodeReaderScreen
import com.nokia.ndt.presentation.qrcode.SUCCESS_SCREEN
import com.nokia.ndt.presentation.settings.AppAbout
import com.nokia.ndt.presentation.settings.AppSettingsScreen
import com.nokia.ndt.presentation.settings.DeviceFallenDetailsScreen
import com.nokia.ndt.presentation.settings.LocationAccuracyScreen
import com.nokia.ndt.presentation.test.SpeedTestScreen
import com.nokia.ndt.presentation.util.ShowAlertDialog
import com.nokia.ndt.presentation.util.TestRunningStatus
import com.nokia.ndt.ui.theme.NdtTheme
import com.nokia.ndt.utils.ConnectivityHandler
import com.nokia.ndt.utils.LocationStatusManager
import com.nokia.ndt.utils.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Request codes sent with requestPermissions and matched in onRequestPermissionsResult. Each step
 * of the permission chain has its own code, so the callback can tell which request was answered
 * and which step comes next.
 */
const val BACKGROUND_LOCATION_PERMISSION_CODE = 101
const val LOCATION_PERMISSION_CODE = 102
const val READ_PHONE_STATE_PERMISSION_CODE = 103
const val DEVICE_ACTIVE_STATUS = "Device is registered successfully, " +
        "contact your administrator to activate the same."
const val INPROGRESS = "Trying to reconnect"
const val NO_INTERNET_CONNECTION = "No Internet Connection"
const val SMALL = "SMALL"
const val MEDIUM = "MEDIUM"
const val LARGE = "LARGE"
const val XSMALL = "XSMALL"
const val XLARGE = "XLARGE"
const val ONLINE = "We are back online"
const val OFFLINE = "You are offline"

/**
 * Titles on which MainScreenView hides the bottom navigation bar. It is matched against
 * uiState.appBarTitle by exact string equality, so a screen is hidden only if it sets exactly this
 * text as its title. For AppSettings and AppAbout the screenRoute is the compared value, and "Test
 * Results" is a literal title.
 */
val excludedTitles = setOf(
    NdtNavItem.SpeedTest.label,
    NdtNavItem.PrivacyContent.label,
    NdtNavItem.NdtSplashScreen.label,
    NdtNavItem.SupplementalContent.label,
    NdtNavItem.EulaContent.label,
    NdtNavItem.About.label,
    NdtNavItem.DiagnosticData.label,
    NdtNavItem.AppInfo.label,
    NdtNavItem.LocationAccuracy.label,
    NdtNavItem.AppSettings.screenRoute,
    NdtNavItem.AppAbout.screenRoute,
    NdtNavItem.DeviceFallenDetails.label,
    "Test Results"
)

/**
 * Request codes for the activity-result paths. REQUEST_CODE_UPDATE and REQUEST_LOCATION_SETTINGS
 * are the ones matched in onActivityResult.
 */
const val REQUEST_CODE_OVERPLAY_PERMISSION_CODE = 105
const val REQUEST_CODE_UPDATE = 124
const val REQUEST_LOCATION_SETTINGS = 123
const val REQUEST_CODE_NOTIFICATION_PERMISSION_CODE = 104

/**
 * Titles on which the start-test floating button is hidden. It holds the same entries as
 * excludedTitles except the splash screen label. The splash case is still covered, because the
 * button also requires setupStatus to be SUCCESS_SCREEN.
 */
val excludedFloatingTitles = listOf(
    NdtNavItem.DiagnosticData.label,
    NdtNavItem.About.label,
    NdtNavItem.SpeedTest.label,
    NdtNavItem.PrivacyContent.label,
    NdtNavItem.SupplementalContent.label,
    NdtNavItem.EulaContent.label,
    NdtNavItem.AppInfo.label,
    NdtNavItem.LocationAccuracy.label,
    NdtNavItem.AppSettings.screenRoute,
    NdtNavItem.AppAbout.screenRoute,
    NdtNavItem.DeviceFallenDetails.label,
    "Test Results"
)

/**
 * Reads the fields it needs from model.uiState.value on each composition and passes them down to
 * the bar, button and content slots. The default argument builds a view model through viewModel()
 * only when no model is passed, as in the preview. The connection check and the locale check at
 * the end run in the composable body itself, not in an effect.
 */
@Composable
fun MainScreenView(model: MainViewModel = viewModel()) {

    val isSystemInDarkTheme = isSystemInDarkTheme()
    val context = LocalContext.current
    val navController = rememberNavController()
    // Remembered across recompositions, so the overlay info dialog stays open until it is
    // dismissed. It starts false and is handed to MainScreenViewOnClick and MainScreenViewButton.
    // The dialog's onDismissRequest sets it back to false.
    val showDialog = remember { mutableStateOf(false) }
    val deviceStatus = model.uiState.value.deviceStatus
    val appBarTitle = model.uiState.value.appBarTitle
    val experimentName = model.uiState.value.experimentDetail.experimentName
    val setupStatus = model.uiState.value.setupStatus
    val isLocationEnabled = model.uiState.value.isLocationEnabled
    val isConnectedToInternet = model.uiState.value.isConnected
    val isDeviceActivated = model.uiState.value.activated

    // The font size steps by screen width in dp. For example, a 400 dp wide screen is not below
    // 360 but is below 480, so it gets 14.sp. Anything 720 dp or wider gets 18.sp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val fontSize = when {
        screenWidthDp < 360 -> 12.sp // X-Small screen
        screenWidthDp < 480 -> 14.sp // Small screen
        screenWidthDp < 720 -> 16.sp // Medium screen
        else -> 18.sp
    }
    val topBarTitleName = stringResource(id = R.string.app_name_desc)
    // The title is turned into a string resource name. When a matching resource exists, the
    // localized text is shown; otherwise getResourceIdByName returns -1 and the raw title is used
    // as is. The second call inside stringResource uses the same input, so it resolves to the same
    // id.
    val resourceId = getResourceIdByName(context,appBarTitle)

    val actualTitle = if(resourceId!= -1) {
        stringResource(getResourceIdByName(context,appBarTitle))
    } else {
        appBarTitle
    }

    // Keyed on model, so the flow from getLangPreferences is fetched once per view model and is
    // not resubscribed on every recomposition. Its initial value is null, so no locale switch
    // happens until the stored preference has been emitted.
    val  langPreferences = remember(model) { model.getLangPreferences() }
    val appLanguage  = langPreferences.collectAsState(initial = null)


    Scaffold(
        topBar = {
            val elevation = if (appBarTitle.isEmpty() && setupStatus != SUCCESS_SCREEN) 0.dp else
                AppBarDefaults.TopAppBarElevation
            val backColor = if (isSystemInDarkTheme && setupStatus != SUCCESS_SCREEN) {
                MaterialTheme.colors.secondary.copy(alpha = 0.1f)
            } else {
                MaterialTheme.colors.secondary
            }

            TopAppBar(
                title = {
                    MainScreenColumnContent(
                        appBarTitle, experimentName, actualTitle,
                        setupStatus, topBarTitleName, fontSize, model, navController
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                navigationIcon = {
                    NavIconContent(appBarTitle, navController)
                }, actions = {
                    ActionIconContent(navController)
                },
                backgroundColor = backColor,
                elevation = elevation
            )
        },
        bottomBar = {

            if (setupStatus == SUCCESS_SCREEN
                && !excludedTitles.contains(appBarTitle)
            ) {
                BottomNavigation(navController)
            }

            if (showDialog.value) {
                AlertDialog(onDismissRequest = {
                    showDialog.value = false
                },
                    confirmButton = {
                        MainScreenViewButton(showDialog) { Text(text = stringResource(R.string.ok)) }
                    },
                    title = {
                        Text(text = stringResource(R.string.append_on_other_apps))
                    },
                    text = {
                        Text(text = stringResource(R.string.test_in_background_message))
                    }
                )
            }
        },

        floatingActionButton = {

            if (isConnectedToInternet && isDeviceActivated
                && setupStatus == SUCCESS_SCREEN &&
                !excludedFloatingTitles.contains(appBarTitle)
            ) {
                FloatingActionButton(onClick = {
                    MainScreenViewOnClick(showDialog, experimentName, model, topBarTitleName, navController)()

                }, backgroundColor = MaterialTheme.colors.primary,
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.play), "",
                            tint = Color.Unspecified
                        )
                    }
                )
            }
        },
        content = {
            if (experimentName.isNotNull() &&
                experimentName.isNotEmpty() &&
                experimentName != "Speed Test"
            ) {
                TestRunningStatus(model)
            } else {
                NavigationGraph(navController, context, model)
            }
        }
    )

    // The location prompt is composed whenever isLocationEnabled is false. It goes away once
    // onResume or the LocationStatusManager callbacks report location as on.
    if (!isLocationEnabled) {
        ShowAlertDialog()
    }
    // Evaluated on every recomposition. While the device status is false and no attempt is in
    // progress, it sets ERROR_SCREEN and navigates to ConnectionError.
    if (!deviceStatus.status && !deviceStatus.inProgress) {

        model.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
        navController.navigate(NdtNavItem.ConnectionError.screenRoute)
    }
    val config = context.resources.configuration

    val mLangPref by appLanguage

    // Compares the primary locale of the current configuration with the stored language code.
    // SetLocale is composed only when they differ and the preference has loaded; a null preference
    // is skipped. For example, a config language of "en" with a stored "fi" calls SetLocale("fi").
    if(config.locales[0].language != mLangPref) {
        mLangPref?.let { SetLocale(it) }
    }
}

/**
 * This overload takes a NavController. The inner call passes named backgroundColor and content
 * arguments, so it resolves to the Material BottomNavigation rather than calling itself. The tabs
 * are built from a fixed list of four items.
 */
@Composable
fun BottomNavigation(navController: NavController) {

    val isSystemInDarkTheme = isSystemInDarkTheme()
    val context = LocalContext.current

    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val fontSize = when {
        screenWidthDp < 360 -> 12.sp // X-Small screen
        screenWidthDp < 480 -> 14.sp // Small screen
        screenWidthDp < 720 -> 16.sp // Medium screen
        else -> 18.sp
    }
    // The order of this list is the left-to-right order of the tabs.
    val items = listOf(
        BottomNavItem.Cellular, BottomNavItem.Wifi,
        BottomNavItem.Device, BottomNavItem.Settings
    )
    BottomNavigation(
        backgroundColor = MaterialTheme.colors.secondary,
        content = {
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val currentRoute = navBackStackEntry?.destination?.route

            items.forEach { screen ->
                val isSelected = currentRoute == screen.screenRoute

                // A tab counts as selected only when the current route equals its screenRoute
                // exactly. NavigateToItem returns a click handler, which is invoked at once.
                BottomNavigationItem(
                    selected = currentRoute == screen.screenRoute,
                    onClick = {
                        NavigateToItem(navController, screen)()
                    },
                    icon = {
                        BottomNavIcon(isSelected, screen, isSystemInDarkTheme)
                    },
                    alwaysShowLabel = true,

                    label = {

                        BottomNavLabel(context, screen, isSelected, isSystemInDarkTheme, fontSize)
                    },
                    selectedContentColor = MaterialTheme.colors.onPrimary,
                    unselectedContentColor = MaterialTheme.colors.onPrimary.copy(0.4f)
                )
            }
        })
}
/**
 * Removes every character that is not a letter, digit or underscore, then looks the result up as a
 * string resource in the app's own package. For example, "Wi-Fi Info" becomes "WiFiInfo".
 * getIdentifier returns 0 when nothing matches, and that is mapped to -1. An empty title becomes
 * an empty name and so also yields -1.
 */
fun getResourceIdByName(context: Context, name: String): Int {
    val sanitizedName = name.replace("[^a-zA-Z0-9_]".toRegex(), "")
    val resourceId: Int = context.resources.getIdentifier(sanitizedName, "string", context.packageName)
    return if (resourceId != 0) resourceId else -1
}

/**
 * Declares every destination reachable through navController. Each one gets the same
 * mainViewModel, so all screens read and write one shared state.
 */
@Composable
fun NavigationGraph(
    navController: NavHostController,
    context: Context,
    mainViewModel: MainViewModel
) {
    // The graph always starts at the splash screen. The bottom navigation routes are registered
    // here alongside the setup and settings routes, so NavigateToItem can reach them from any
    // screen.
    NavHost(
        navController,
        startDestination = NdtNavItem.NdtSplashScreen.screenRoute
    ) {
        composable(BottomNavItem.Wifi.screenRoute) { WifiScreen(mainViewModel) }
        // Cellular and the onboarding and first-user routes fade in and out. The other routes use
        // the NavHost's default transitions.
        composable(
            BottomNavItem.Cellular.screenRoute,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        )
        { CellularScreen(mainViewModel) }

        composable(BottomNavItem.Device.screenRoute) { DeviceScreen(context, mainViewModel) }
        composable(BottomNavItem.Settings.screenRoute) { SettingsScreen(mainViewModel, navController) }

        composable(
            NdtNavItem.FirstUser.screenRoute,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        ) { FirstUserScreen(mainViewModel, navController) }
        composable(NdtNavItem.EulaContent.screenRoute) { EulaContentScreen(mainViewModel) }
        composable(NdtNavItem.SupplementalContent.screenRoute) {
            SupplementalContentScreen(
                mainViewModel
            )
        }
        composable(NdtNavItem.PrivacyContent.screenRoute) { PrivacyContentScreen(mainViewModel) }
        composable(
            NdtNavItem.OnboardingOne.screenRoute,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        ) { OnboardOneScreen(navController, context, mainViewModel) }

        composable(
            NdtNavItem.OnboardingTwo.screenRoute,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        ) { OnboardTwoScreen(navController, context, mainViewModel) }
        // MainScreenView navigates to this route when the device status check fails.
        composable(NdtNavItem.ConnectionError.screenRoute) {
            ConnectionErrorScreen(
                navController,
                context,
                mainViewModel
            )
        }
        composable(NdtNavItem.About.screenRoute) { AboutScreen(navController, mainViewModel) }
        composable(NdtNavItem.AppInfo.screenRoute) { AppInfoScreen(mainViewModel) }
        composable(NdtNavItem.DiagnosticData.screenRoute) { SettingsDiagnosticData(mainViewModel) }
        composable(NdtNavItem.LocationAccuracy.screenRoute) { LocationAccuracyScreen(mainViewModel) }
        composable(NdtNavItem.AppSettings.screenRoute) { AppSettingsScreen(context, mainViewModel, navController) }
        composable(NdtNavItem.AppAbout.screenRoute) { AppAbout(mainViewModel, navController) }
        composable(NdtNavItem.QrCodeReader.screenRoute) { QrCodeReaderScreen(navController, mainViewModel) }

        // The splash destination receives the navController and context so it can move on from the
        // start destination.
        composable(NdtNavItem.NdtSplashScreen.screenRoute) {
            NdtSplashScreen(
                context,
                navController,
                mainViewModel
            )
        }
        composable(NdtNavItem.SpeedTest.screenRoute) { SpeedTestScreen(mainViewModel) }
        composable(NdtNavItem.DeviceFallenDetails.screenRoute) { DeviceFallenDetailsScreen(mainViewModel) }

    }
}

/**
 * Shows MainScreenView inside the app theme. No model is passed, so the default viewModel()
 * supplies one.
 */
@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    NdtTheme {
        Surface(
            color = Color.Unspecified
        ) {
            MainScreenView()
        }
    }
}

/**
 * Main activity of the application.
 *
 * This class serves as the entry point and main container for the app's UI.
 * It handles:
 * - Permission management for location, phone state, and overlay permissions
 * - UI navigation between different screens
 * - Location service status monitoring
 * - Integration with the foreground service
 * - Crash reporting setup
 *
 */
class MainActivity : ComponentActivity() {
    /**
     * ViewModel that manages the app's UI state and business logic.
     * Accessed directly from the foreground service if the service is running.
     */
    lateinit var vm: MainViewModel

    /**
     * Utility for monitoring location service status and handling location enablement.
     */
    private lateinit var locationStatusManager: LocationStatusManager

    /**
     * Launcher for handling permission requests that redirect to system settings.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Intent>

    /**
     * Created in onCreate before checkForAppUpdate runs, since the update coroutine and
     * startUpdateFlow both read it.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Stays uninitialised until showUpdatingDialog assigns it. Code that dismisses it has to check
     * isInitialized first.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Initializes the activity and displays the main UI.
     * Also handles permission checking and location service monitoring setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: vm is set before any call that sends it events, which includes the
        // location callbacks and the sensor check. The permission chain starts before setContent,
        // so its dialogs appear over the first frame.
        super.onCreate(savedInstanceState)
        setupLogging()

        // While the foreground service runs, the activity shares the service's view model, so the
        // UI and the service see one state. Otherwise a new instance is constructed directly on
        // each onCreate.
        vm = if (ForegroundService.running) {
            ForegroundService.mainViewModel
        } else {
            MainViewModel()
        }

        // Hands the stored crashlytics flag to Crashlytics.
        updateCrashlyticsState()

        // Assigns the locationStatusManager field and installs its callbacks. This must happen in
        // onCreate because onDestroy calls unregister on the field.
        locationStatusManager()

        // This starts the permission chain: fine location, then background location,
        // then phone state, then the battery optimisation exemption, then overlay. A denial
        // at any step finishes the activity.
        checkPermissions()

        checkIfDeviceSupportsSensors()

        // Created before checkForAppUpdate, which reads it from a coroutine.
        appUpdateManager = AppUpdateManagerFactory.create(this)

        checkForAppUpdate()


        // The content root chooses between the fall screen and the main screen from the view
        // model's deviceFallen flags.
        setContent {
            NdtTheme {
                Surface (
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The fall screen shows only for a generated or sending fall that was not
                    // raised manually. Every other case shows MainScreenView, from one call site
                    // so that a manual SOS keeps its navigation state.
                    if ((vm.uiState.value.deviceFallen.generated || vm.uiState.value.deviceFallen.sending) &&
                        !vm.uiState.value.deviceFallen.manual) {
                        DeviceFallenScreen(vm)
                    } else {
                        MainScreenView(vm)
                    }
                }
            }
        }
    }
    /**
     * Handles the back button press.
     * Closes the app while in the setup process (status 0 or 1) with no title shown
     * in the app bar; otherwise uses the default back handling.
     */
    override fun onBackPressed() {
        // Covers setup status 0 and 1 only. For example, status 2 or an app bar that shows a title
        // both fall through to the normal back handling.
        val isInSetupProcess = vm.uiState.value.setupStatus in 0..1
        val hasNoTitle = vm.uiState.value.appBarTitle.isEmpty()
        Timber.d("Back pressed")
        if(isInSetupProcess && hasNoTitle)
        {
            Timber.d("Back pressed- close app")
         finish()
        }else{
            // On newer versions the press goes to onBackPressedDispatcher, which lets registered
            // back callbacks such as navigation handle it before the activity closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Timber.d("Back pressed 12+")
                onBackPressedDispatcher.onBackPressed()
            } else {
                Timber.d("Back pressed <12")
                super.onBackPressed()
            }
        }
    }

    /**
     * Called when the activity is no longer visible.
     * No cleanup actions are performed here.
     */
    override fun onStop() {
        super.onStop()
        Timber.d("onStop ")
    }

    /**
     * Called when the activity returns to the foreground.
     * Updates the location enabled state in the UI.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("onResume ")
        // Location state is read again each time the activity comes back into view. That way a
        // change made while the user was away, for example in system settings, updates the
        // location dialog in MainScreenView.
        vm.onEvent(UiEvent.LocationEnabled(ConnectivityHandler().isLocationEnabled))
    }

    /**
     * Shows a dialog prompting the user to enable location services.
     * Includes buttons to either open location settings or exit the app.
     */
    private fun showLocationAlertDialog() {
        // Uses the framework AlertDialog, not the Compose one. It cannot be cancelled, so the user
        // must either open settings or exit, and exit finishes the activity.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.Location_Access_Required_turn_on))
            .setMessage(getString(R.string.Location_Access_Required_turn_on))
            .setPositiveButton(getString(R.string.open_settings)) { dialog, which ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The result comes back in onActivityResult under REQUEST_LOCATION_SETTINGS.
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
            }
            .setNegativeButton(getString(R.string.exit)) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .create().show()
    }

    /**
     * Handles the result from external activities like the location settings screen.
     * Checks if location services were enabled and updates the UI accordingly.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The two request-code checks below are independent ifs. Other codes pass through with
        // only the superclass handling.
        super.onActivityResult(requestCode, resultCode, data)

        // The location settings screen opened by showLocationAlertDialog. The UI state
        // is refreshed either way, and the dialog reappears until location is on or the user
        // exits.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // The user returned from the location settings screen
            if (ConnectivityHandler().isLocationEnabled) {
                // Location settings have been enabled
                handleLocationEnabled()
            } else {
                // User still hasn't enabled location, show the dialog again
                handleLocationEnabled()
                showLocationAlertDialog()
            }
        }
        // The update flow started in startUpdateFlow. progressDialog is dismissed only
        // if it was created, since touching an uninitialised lateinit throws.
        if (requestCode == REQUEST_CODE_UPDATE) {
            if (resultCode == RESULT_OK) {
                if (::progressDialog.isInitialized) {
                    progressDialog.dismiss()
                }
            } else {
                if (::progressDialog.isInitialized) {
                    progressDialog.dismiss()
                }
                Timber.d("Update failed or user canceled the update.")
            }
        }
    }

    /**
     * Updates the UI to reflect that location services have been enabled.
     */
    fun handleLocationEnabled() {
        // Logs the state held before the refresh, then pushes the current reading from
        // ConnectivityHandler into the view model.
        Timber.d("handleLocationEnabled %s", vm.uiState.value.isLocationEnabled)
        vm.onEvent(UiEvent.LocationEnabled(ConnectivityHandler().isLocationEnabled))
    }

    /**
     * Cleans up resources when the activity is being destroyed.
     * Clears the app bar title and unregisters the location manager.
     */
    override fun onDestroy() {
        // The title is cleared in vm, which may be the service's view model and can outlive the
        // activity. The next activity then starts with an empty title, so its top bar is flat and
        // back can close it during setup. The unregister call relies on onCreate having created
        // locationStatusManager.
        Timber.d("onDestroy")

        super.onDestroy()

        vm.onEvent(UiEvent.AppBarTitle(""))
        locationStatusManager.unregister()
    }

    /**
     * Runs in lifecycleScope, so the check is cancelled if the activity is destroyed. await
     * suspends on the Play task without blocking. The dialog is shown only when an update is
     * available and the immediate type is allowed. Any exception, such as a failed Play request,
     * is only logged.
     */
    private fun checkForAppUpdate() {
        lifecycleScope.launch {
            try {
                val appUpdateInfo = appUpdateManager.appUpdateInfo.await()
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    showUpdatePermissionDialog(appUpdateInfo)
                } else {
                    Timber.d("No immediate update available.")
                }
            } catch (e: Exception) {
                Timber.d("Error checking for updates: %s", e.message)
            }
        }
    }

    /**
     * The dialog cannot be cancelled. "No" simply dismisses it and nothing is stored, so the
     * question returns on a later onCreate while the update is still available.
     */
    private fun showUpdatePermissionDialog(appUpdateInfo: AppUpdateInfo) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.app_update))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                startUpdateFlow(appUpdateInfo)
            }
            .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }


    /**
     * Starts an immediate update with this activity and REQUEST_CODE_UPDATE. The outcome comes
     * back through onActivityResult.
     */
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            this,
            REQUEST_CODE_UPDATE
        )
    }

    /**
     * Shows an indeterminate progress dialog and stores it in progressDialog, which is the
     * instance onActivityResult dismisses when the update flow returns.
     */
    private fun showUpdatingDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Updating...")
        progressDialog.isIndeterminate = true
        progressDialog.show()
    }

    private fun updateCrashlyticsState() {
        // The stored choice: a new view model has not loaded the settings yet
        val isCrashlyticsEnabled: Boolean = runBlocking { Prefs.crashlytics.first() }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashlyticsEnabled)
    }

    /**
     * Checks whether the device has accelerometer and gyroscope sensors
     * and reports the result to the view model.
     */
    private fun checkIfDeviceSupportsSensors() {
        // getDefaultSensor returns null when the device lacks that sensor type. Both sensors are
        // required: an accelerometer without a gyroscope reports false.
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Check if the accelerometer and gyroscope are available
        val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        vm.onEvent(UiEvent.SensorAvailable(accelerometerSensor != null && gyroscopeSensor != null))
    }

    /**
     * Sets up monitoring for location service status changes.
     */
    private fun locationStatusManager() {
        // Takes the activity as its context. The callbacks below only forward the new state to vm
        // as LocationEnabled events.
        locationStatusManager = LocationStatusManager(this)

        locationStatusManager.setOnLocationEnabled {
            // Handle location enabled event
            onLocationEnabled()
        }

        locationStatusManager.setOnLocationDisabled {
            // Handle location disabled event
            onLocationDisabled()
        }
    }

    /**
     * Callback when location services are enabled.
     */
    private fun onLocationEnabled() {
        vm.onEvent(UiEvent.LocationEnabled(true))
    }

    /**
     * Callback when location services are disabled.
     */
    private fun onLocationDisabled() {
        vm.onEvent(UiEvent.LocationEnabled(false))
    }

    /**
     * Checks if the app has the necessary permissions to function properly.
     * Initiates permission requests if necessary.
     */
    private fun checkPermissions() {
        // Only the first step the user still needs is requested here. The rest of the chain
        // continues from onRequestPermissionsResult. If fine location is already granted,
        // background location is checked next, and if that is granted too, phone state is asked
        // directly.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.d("Fine location permission granted")
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                askPermissionForReadPhoneState()
            } else {
                askPermissionForBackgroundUsage()
            }
        } else {
            askForLocationPermission()
        }
        // Initialize the request permission launcher here
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The overlay result is only logged. Unlike the other steps, a denial here does not
            // finish the activity, and the chain ends at this point.
            if (Settings.canDrawOverlays(this)) {
                // Overlay permission granted
                Timber.d("SYSTEM_ALERT_WINDOW permission granted.")
            } else {
                // Overlay permission not granted
                Timber.d("SYSTEM_ALERT_WINDOW permission denied.")
            }
        }
    }

    /**
     * Asks the user to grant the system alert window permission.
     */
    private fun askForSystemAlertWindowPermission() {
        // When overlay drawing is already allowed, no dialog is shown. Otherwise "OK" opens the
        // system overlay settings through requestPermissionLauncher, and "Exit" finishes the
        // activity.
        if (!Settings.canDrawOverlays(this)) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.Permission_needed))
                .setMessage(getString(R.string.settings_overlay))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    requestPermissionLauncher.launch(intent)
                }
                .setNegativeButton(getString(R.string.exit)) { _, _ ->
                    finish()
                }
                .create().show()
        } else {
            Timber.d("SYSTEM_ALERT_WINDOW permission already granted.")
        }
    }

    /**
     * Asks the user to grant fine location permission.
     */
    private fun askForLocationPermission() {
        // After an earlier denial, the rationale text for location is shown. Otherwise a general
        // message asks for all permissions. Both send the same request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A denial in this dialog, or a denied system request, ends the app. The denial case
            // is handled in onRequestPermissionsResult under LOCATION_PERMISSION_CODE.
            AlertDialog.Builder(this).setTitle(getString(R.string.Permission_needed))
                .setMessage(getString(R.string.Permission_needed_location))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_CODE
                    )
                }.setNegativeButton(getString(R.string.exit)) { _, _ ->
                    finish()
                }.create().show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.Permission_needed))
            builder.setMessage(getString(R.string.Permission_needed_all))
            builder.setPositiveButton(getString(R.string.REQUEST_AND_GRANT_PERMISSIONS)) { _, _ ->
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_CODE
                )
            }
            builder.setNegativeButton(getString(R.string.exit)) { _, _ ->
                finish()
            }
            val dialog = builder.create()
            // Touching outside this dialog does not close it, so one of its two buttons decides
            // the next step.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Asks the user to grant background location permission.
     */
    private fun askPermissionForBackgroundUsage() {
        // Both branches send the same request with no dialog shown first. The answer arrives under
        // BACKGROUND_LOCATION_PERMISSION_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), BACKGROUND_LOCATION_PERMISSION_CODE
            )
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), BACKGROUND_LOCATION_PERMISSION_CODE
            )
        }
    }

    /**
     * Asks the user to grant phone state permission.
     */
    private fun askPermissionForReadPhoneState() {
        // After an earlier denial, an explanation dialog with an exit option comes first.
        // Otherwise the system request is sent directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.READ_PHONE_STATE
            )
        ) {
            AlertDialog.Builder(this).setTitle(getString(R.string.Permission_needed))
                .setMessage(getString(R.string.read_phone_permission))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.READ_PHONE_STATE), READ_PHONE_STATE_PERMISSION_CODE
                    )
                }.setNegativeButton(getString(R.string.exit)) { _, _ ->
                    finish()
                }.create().show()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), READ_PHONE_STATE_PERMISSION_CODE
            )
        }
    }

    /**
     * Handles the result of permission request dialogs.
     * Progresses to the next permission request in the sequence based on what was just granted.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Each request code moves the chain forward one step or finishes the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            BACKGROUND_LOCATION_PERMISSION_CODE -> {
                // Once background location is granted, the chain moves on to phone state.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    askPermissionForReadPhoneState()
                } else {
                    finish()
                }
            }

            LOCATION_PERMISSION_CODE -> {
                // The chain skips background location when it is already granted and goes straight
                // to phone state.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        askPermissionForReadPhoneState()
                    } else {
                        askPermissionForBackgroundUsage()
                    }
                } else {
                    finish()
                }
            }

            READ_PHONE_STATE_PERMISSION_CODE -> {
                // Unlike the location steps, an empty grantResults does not finish here. The
                // condition needs a non-empty array, so an empty array falls to the else branch
                // and continues. For example, [] continues, while [PERMISSION_DENIED] finishes.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish()
                } else {
                    Timber.d("All permission granted")
                    val intent = Intent()
                    val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                    // The battery optimisation exemption screen opens only if the app is not
                    // already exempt. The package URI names this app as the target.
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
                        intent.data = Uri.parse("package:$packageName")
                        this.startActivity(intent)
                    }
                    // Called right after startActivity without waiting for the battery screen's
                    // outcome. The overlay dialog may therefore appear while that screen is still
                    // in front.
                    askForSystemAlertWindowPermission()
                }
            }
        }
    }

    private fun setupLogging() {}

}
