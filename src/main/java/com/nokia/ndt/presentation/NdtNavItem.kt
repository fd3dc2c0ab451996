/*
 * Sealed set of singleton navigation destinations, each pairing a route string with a display
 * label; most entries reuse one string for both.
 */
package com.nokia.ndt.presentation

/**
 * Both properties are var on shared singleton objects, so reassigning one changes it for every
 * user of that destination.
 */
sealed class NdtNavItem(
    var screenRoute: String,
    var label: String
) {

    object SpeedTest : NdtNavItem(
        "SpeedTest",
        "Speed Test"
    )

    object SpeedTestResult : NdtNavItem(
        "SpeedTestResult",
        "Test Results"
    )

    object QrCodeReader : NdtNavItem(
        "QrCodeReader",
        "Scan QR Code"
    )

    /**
     * Routes here and in several later entries contain spaces, unlike the camel-case ones, so must
     * be matched exactly as written.
     */
    object AppInfo : NdtNavItem(
        "App Info",
        "App Info"
    )

    object About : NdtNavItem(
        "About",
        "About"
    )

    object PrivacyContent : NdtNavItem(
        "PRIVACY",
        "PRIVACY"
    )

    object EulaContent : NdtNavItem(
        "EULA",
        "EULA"
    )

    object AppSettings : NdtNavItem(
        "App Settings",
        "App Settings"
    )

    object AppAbout : NdtNavItem(
        "About, terms & privacy",
        "About, terms & privacy"
    )

    object NdtSplashScreen : NdtNavItem(
        "NdtSplashScreen",
        "NdtSplashScreen"
    )

    /**
     * Reuses the route of BottomNavItem.Cellular, so navigating here lands on that same
     * destination.
     */
    object SUCCESS : NdtNavItem(
        BottomNavItem.Cellular.screenRoute,
        "SUCCESS"
    )

    /**
     * Empty label, as with FirstUser; only the route identifies it.
     */
    object ConnectionError : NdtNavItem(
        "ConnectionError",
        ""
    )

    object FirstUser : NdtNavItem(
        "FirstUser",
        ""
    )

    object OnboardingOne: NdtNavItem(
        "OnboardingOne",
        "OnboardingOne"
    )

    object OnboardingTwo: NdtNavItem(
        "OnboardingTwo",
        "OnboardingTwo"
    )

    object DiagnosticData: NdtNavItem(
        "Diagnostic data",
        "Diagnostic data"
    )

    object LocationAccuracy: NdtNavItem(
        "Location Accuracy",
        "Location Accuracy"

    )

    object SupplementalContent: NdtNavItem(
        "Supplemental Privacy Policy",
        "Supplemental Privacy Policy"
    )

    object DeviceFallenDetails: NdtNavItem(
        "Fall detection",
        "Fall detection"
    )
}
