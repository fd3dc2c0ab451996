/*
 * Eight no-argument composable lambdas, one per KPI screen, each only calling that screen's
 * composable. As vals of an object, each lambda is built once and every read returns the same
 * instance.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

// Contents of the KPI tabs.
internal object KpiTabItemLambdas {
    /**
     * Takes no parameters, so a caller can place the rate screen but cannot configure it through
     * this value.
     */
    internal val rateScreen: @Composable () -> Unit = {
        RateScreen()
    }

    internal val wirelessScreen: @Composable () -> Unit = {
        WirelessScreen()
    }

    internal val cellularScreen: @Composable () -> Unit = {
        CellularScreen()
    }

    internal val gpsScreen: @Composable () -> Unit = {
        GpsScreen()
    }

    internal val memInfoScreen: @Composable () -> Unit = {
        MemInfoScreen()
    }

    internal val deviceScreen: @Composable () -> Unit = {
        DeviceScreen()
    }

    internal val statScreen: @Composable () -> Unit = {
        StatScreen()
    }

    internal val clientTrafficScreen: @Composable () -> Unit = {
        ClientTrafficScreen()
    }
}
