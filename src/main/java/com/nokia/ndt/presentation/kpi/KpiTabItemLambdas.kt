package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

// Contents of the KPI tabs.
internal object KpiTabItemLambdas {
    /**
     * Each value wraps exactly one screen with no arguments; all are built once with the object
     * and reused.
     */
    internal val lambda1: @Composable () -> Unit = {
        RateScreen()
    }

    internal val lambda2: @Composable () -> Unit = {
        WirelessScreen()
    }

    internal val lambda3: @Composable () -> Unit = {
        CellularScreen()
    }

    internal val lambda4: @Composable () -> Unit = {
        GpsScreen()
    }

    internal val lambda5: @Composable () -> Unit = {
        MemInfoScreen()
    }

    internal val lambda6: @Composable () -> Unit = {
        DeviceScreen()
    }

    internal val lambda7: @Composable () -> Unit = {
        StatScreen()
    }

    internal val lambda8: @Composable () -> Unit = {
        ClientTrafficScreen()
    }
}
