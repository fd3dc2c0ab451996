/*
 * Defines a closed set of KPI tabs, each pairing an icon id, a display title and a composable
 * lambda that draws that tab's screen; `screen` must be invoked from inside a composition. Each
 * tab is a singleton object with `var` properties, so reassigning a property changes it for every
 * user of that tab.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.runtime.Composable

// Every tab uses the same framework drawable id (17301547) as its icon.
sealed class KpiTabItem(
    var icon: Int,
    var title: String,
    var screen: @Composable () -> Unit,
) {
    /**
     * The lambda only calls RateScreen when invoked, so the screen is built lazily.
     */
    object Rate : KpiTabItem(
        17301547,
        "Rate",
        { RateScreen() }
    )

    object Wireless : KpiTabItem(
        17301547,
        "Wireless",
        { WirelessScreen() }
    )

    object Cellular : KpiTabItem(
        17301547,
        "Cellular",
        { CellularScreen() }
    )

    object Gps : KpiTabItem(
        17301547,
        "Gps",
        { GpsScreen() }
    )

    object MemInfo : KpiTabItem(
        17301547,
        "MemInfo",
        { MemInfoScreen() }
    )

    object Device : KpiTabItem(
        17301547,
        "Device",
        { DeviceScreen() }
    )

    object Stat : KpiTabItem(
        17301547,
        "Stat",
        { StatScreen() }
    )

    /**
     * The title contains a space, so it differs from the object name.
     */
    object ClientTraffic : KpiTabItem(
        17301547,
        "Client traffic",
        { ClientTrafficScreen() }
    )
}
