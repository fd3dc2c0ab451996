package com.nokia.ndt

import android.content.Context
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import co.yml.charts.common.extensions.isNotNull
import com.nokia.ndt.presentation.BottomNavItem
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.SetLocale
import com.nokia.ndt.presentation.util.ShowAlertDialog
import com.nokia.ndt.presentation.util.TestRunningStatus
import com.nokia.ndt.ui.theme.NdtTheme

/**
 * Request codes are matched against incoming results, so each one must stay distinct from the
 * others in this file.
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
 * Titles for which the bottom bar is hidden. They are compared with appBarTitle, so AppSettings
 * and AppAbout only match if the title holds their route rather than a label.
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

const val REQUEST_CODE_OVERPLAY_PERMISSION_CODE = 105
const val REQUEST_CODE_UPDATE = 124
const val REQUEST_LOCATION_SETTINGS = 123
const val REQUEST_CODE_NOTIFICATION_PERMISSION_CODE = 104

/**
 * Titles for which the play button is hidden. Unlike excludedTitles, this list does not contain
 * the splash screen.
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

@Composable
fun MainScreenView(model: MainViewModel = viewModel()) {

    val isSystemInDarkTheme = isSystemInDarkTheme()
    val context = LocalContext.current
    val navController = rememberNavController()
    val showDialog = remember { mutableStateOf(false) }
    val deviceStatus = model.uiState.value.deviceStatus
    val appBarTitle = model.uiState.value.appBarTitle
    val experimentName = model.uiState.value.experimentDetail.experimentName
    val setupStatus = model.uiState.value.setupStatus
    val isLocationEnabled = model.uiState.value.isLocationEnabled
    val isConnectedToInternet = model.uiState.value.isConnected
    val isDeviceActivated = model.uiState.value.activated

    // This is read from the current configuration, so rotating the screen changes the size.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // These breakpoints match BottomNavigation, so keep both in step. For example, a width of
    // 400dp gives 14.sp and 720dp gives 18.sp.
    val fontSize = when {
        screenWidthDp < 360 -> 12.sp // X-Small screen
        screenWidthDp < 480 -> 14.sp // Small screen
        screenWidthDp < 720 -> 16.sp // Medium screen
        else -> 18.sp
    }
    val topBarTitleName = stringResource(id = R.string.app_name_desc)
    val resourceId = getResourceIdByName(context,appBarTitle)

    // Titles with a matching string resource are shown translated, and any other title is shown as
    // it stands.
    val actualTitle = if(resourceId!= -1) {
        stringResource(getResourceIdByName(context,appBarTitle))
    } else {
        appBarTitle
    }

    // Keyed on model so the same flow is kept across recompositions and collectAsState does not
    // restart collection.
    val  langPreferences = remember(model) { model.langPreferences }
    val appLanguage  = langPreferences.collectAsState(initial = null)


    Scaffold(
        topBar = {
            val elevation = if (appBarTitle.isEmpty() && setupStatus != 1) 0.dp else
                AppBarDefaults.TopAppBarElevation
            val backColor = if (isSystemInDarkTheme && setupStatus != 1) {
                MaterialTheme.colors.secondary.copy(alpha = 0.1f)
            } else {
                MaterialTheme.colors.secondary
            }

            TopAppBar(
                title = {
                    MainScreenTitle(
                        appBarTitle, experimentName, actualTitle,
                        setupStatus, topBarTitleName, fontSize, model, navController
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                navigationIcon = {
                    MainScreenNavigationIcon(appBarTitle, navController)
                }, actions = {
                    MainScreenActions(navController)
                },
                backgroundColor = backColor,
                elevation = elevation
            )
        },
        bottomBar = {

            if (setupStatus == 1
                && !excludedTitles.contains(appBarTitle)
            ) {
                BottomNavigation(navController)
            }

            if (showDialog.value) {
                AlertDialog(onDismissRequest = {
                    showDialog.value = false
                },
                    confirmButton = {
                        MainScreenDialogConfirm(showDialog)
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
                && setupStatus == 1 &&
                !excludedFloatingTitles.contains(appBarTitle)
            ) {
                FloatingActionButton(onClick = {
                    MainScreenFabClick(showDialog, experimentName, model, topBarTitleName, navController)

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
            if (isNotNull(experimentName) &&
                experimentName.isNotEmpty() &&
                experimentName != "Speed Test"
            ) {
                TestRunningStatus(model)
            } else {
                NavigationGraph(navController, context, model)
            }
        }
    )

    // The dialog stays in composition for as long as location is reported as disabled.
    if (!isLocationEnabled) {
        ShowAlertDialog()
    }
    // Setup status is reset to 0 before navigating, which hides the bottom bar and the button,
    // since both require status 1.
    if (!deviceStatus.status && !deviceStatus.inProgress) {

        model.onEvent(UiEvent.SetupStatus(0))
        navController.navigate(NdtNavItem.ConnectionError.screenRoute)
    }
    val config = context.resources.configuration

    val mLangPref by appLanguage

    // appLanguage starts as null until the preference flow emits, so the locale is only set once a
    // stored language exists and differs from the current one.
    if(config.locales[0].language != mLangPref) {
        mLangPref?.let { SetLocale(it) }
    }
}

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

                BottomNavigationItem(
                    selected = currentRoute == screen.screenRoute,
                    onClick = {
                        BottomNavItemClick(navController, screen)
                    },
                    icon = {
                        BottomNavItemIcon(screen, isSelected, isSystemInDarkTheme)
                    },
                    alwaysShowLabel = true,

                    label = {

                        BottomNavItemLabel(context, screen, isSelected, isSystemInDarkTheme, fontSize)
                    },
                    modifier = Modifier.fillMaxSize(),
                    selectedContentColor = MaterialTheme.colors.onPrimary,
                    unselectedContentColor = MaterialTheme.colors.onPrimary.copy(0.4f)
                )
            }
        })
}
fun getResourceIdByName(context: Context, name: String): Int {
    // Removes every character outside letters, digits and underscore so a display title can be
    // used as a resource name, for example "Test Results" becomes "TestResults".
    val sanitizedName = name.replace("[^a-zA-Z0-9_]".toRegex(), "")
    val resourceId: Int = context.resources.getIdentifier(sanitizedName, "string", context.packageName)
    // getIdentifier returns 0 when no string resource matches, and that is mapped to -1, the value
    // callers test for.
    return if (resourceId != 0) resourceId else -1
}

@Composable
fun NavigationGraph(
    navController: NavHostController,
    context: Context,
    mainViewModel: MainViewModel
) {
    NavHost(
        navController,
        startDestination = NdtNavItem.NdtSplashScreen.screenRoute
    ) {
        composable(BottomNavItem.Wifi.screenRoute) { WifiScreen(mainViewModel) }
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
        ) { OnboardingOneScreen(navController, context, mainViewModel) }

        composable(
            NdtNavItem.OnboardingTwo.screenRoute,
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() }
        ) { OnboardingTwoScreen(navController, context, mainViewModel) }
        composable(NdtNavItem.ConnectionError.screenRoute) {
            ConnectionErrorScreen(
                navController,
                context,
                mainViewModel
            )
        }
        composable(NdtNavItem.About.screenRoute) { AboutScreen(navController, mainViewModel) }
        composable(NdtNavItem.AppInfo.screenRoute) { AppInfoScreen(mainViewModel) }
        composable(NdtNavItem.DiagnosticData.screenRoute) { DiagnosticDataScreen(mainViewModel) }
        composable(NdtNavItem.LocationAccuracy.screenRoute) { LocationAccuracyScreen(mainViewModel) }
        composable(NdtNavItem.AppSettings.screenRoute) { AppSettingsScreen(context, mainViewModel, navController) }
        composable(NdtNavItem.AppAbout.screenRoute) { AppAboutScreen(mainViewModel, navController) }
        composable(NdtNavItem.QrCodeReader.screenRoute) { QrCodeReaderScreen(navController, mainViewModel) }

        composable(NdtNavItem.NdtSplashScreen.screenRoute) {
            NdtSplashScreenContent(
                context,
                navController,
                mainViewModel
            )
        }
        composable(NdtNavItem.SpeedTest.screenRoute) { SpeedTestScreen(mainViewModel) }
        composable(NdtNavItem.DeviceFallenDetails.screenRoute) { DeviceFallenDetailsScreen(mainViewModel) }

    }
}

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
