/*
 * Builds a Compose device-status screen from MainViewModel. DeviceScreen reads a snapshot of
 * uiState and shows the friendly-name row; it adds the memory, CPU and temperature cards to a
 * LazyColumn only when both the activated flag and the device status flag are true. Each card
 * opens its own flow from the view model (memoryInfo, statInfo or deviceInfo), remembers it per
 * view-model instance and collects it starting from null, so a card draws nothing until a usable
 * value arrives. All three cards use one three-column row layout weighted 1, 4.33 and 1.33, and
 * calculateMemoryUsage turns total and free memory into a whole percent.
 */
package com.nokia.ndt.presentation

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent

/**
 * Top-level screen; the view model defaults to the one scoped by viewModel(), so the cards below
 * share it when they are passed the same instance.
 */
@Composable
fun DeviceScreen(context: Context,
                 mainViewModel: MainViewModel = viewModel()) {
    // The uiState fields are copied into locals once per composition; the card section below reads
    // uiState directly again and gets the same values.
    val uiState = mainViewModel.uiState.value
    val deviceName = uiState.friendlyName
    val activated = uiState.activated
    val deviceStatus = uiState.deviceStatus.status
    val title = uiState.appBarTitle

    val appName = stringResource(R.string.app_name_desc)

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    if (screenWidth >= 360) {
    }

    val isDark = isSystemInDarkTheme()
    // The effect is keyed on the Boolean title.isNotEmpty(), not on the title itself, so it reruns
    // only when the title switches between empty and non-empty. Any other non-empty title is reset
    // to "" through an AppBarTitle event, while the app name and "No Internet Connection" are left
    // in place; a change from one non-empty title to another does not retrigger it.
    LaunchedEffect(title.isNotEmpty()) {
        if (title.isNotEmpty()
            && title != appName
            && title != "No Internet Connection"
        ) {
            mainViewModel.onEvent(
                UiEvent.AppBarTitle("")
            )
        }
    }

    HandleBackPress()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.secondary)
            .padding(16.dp)
    ) {

        // The name row and the inactive-status text share one lazy item, so they are laid out and
        // scroll together.
        item {
            DeviceInformationRow(stringResource(R.string.friendly_name), deviceName)
            if (!isDeviceActivated(activated, deviceStatus)) Text(text = stringResource(R.string.DEVICE_ACTIVE_STATUS))
        }

        // If either flag is false, only the first item is emitted and the status text above takes
        // the place of all three cards.
        if (isDeviceActivated(uiState.activated, uiState.deviceStatus.status)) {
            item {
                MemInfoCard(mainViewModel)
            }

            item {
                CpuUsageCard(mainViewModel)
            }

            item {
                TemperatureCard(mainViewModel)
            }

        }
    }
}

/**
 * Draws nothing when the value is empty, is the text "null", or is the string 2147483647 (the text
 * of Int.MAX_VALUE). Otherwise the title and value get equal-weight columns separated by an 8dp
 * spacer.
 */
@Composable
fun DeviceInformationRow(title: String, value: String) {
    if (value.isNotEmpty() && value != "2147483647" && value != "null") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                )
            }
            Spacer(Modifier.padding(8.dp))
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = value, style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

@Composable
fun MemInfoCard(mainViewModel: MainViewModel = viewModel()) {
    // Keying remember on the view model creates the memoryInfo() flow once per view-model instance
    // instead of on every recomposition. collectAsState(null) makes the first frame see null,
    // which the -1 checks below turn into an empty card.
    val memoryData by remember(mainViewModel) { mainViewModel.memoryInfo() }.collectAsState(null)
    // Despite the names, memValue holds MemTotal and memValueFull holds MemFree; -1 marks a
    // missing value at any level of the chain.
    val memValue: Long = memoryData?.memInfo?.MemTotal ?: -1L
    val memValueFull: Long = memoryData?.memInfo?.MemFree ?: -1L
    // Nothing to show until both values are known
    if (memValue == -1L
        || memValueFull == -1L
    ) return

    // For example, a total of 8,589,934,592 and a free amount of 2,147,483,648 give (8,589,934,592
    // − 2,147,483,648) × 100 / 8,589,934,592 = 75.
    val memUsagePercentage = calculateMemoryUsage(memValue, memValueFull)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Row weights 1 : 4.33 : 1.33 split the width into about 15%, 65% and 20% for icon, text
        // plus bar, and percentage. The same split is repeated in each card so the columns line
        // up.
        Column(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
                 Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                     Image(
                         painter = painterResource(id = R.drawable.memory),
                         contentDescription = "",
                         modifier = Modifier
                             .fillMaxSize()
                 )
                 }
        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(4.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The values are treated as bytes. With the numbers above, the text reads 6144
                // used-of 8192MB, with integer division dropping any fraction of a megabyte.
                val megaByte = 1024 * 1024
                Text(
                    text = "${(memValue - memValueFull) / megaByte} ${stringResource(id = R.string.mb_used_of)} ${memValue / megaByte}MB",
                    modifier = Modifier.padding(start = 2.dp, bottom = 0.dp), textAlign = TextAlign.Start,
                    color = MaterialTheme.colors.onSecondary,
                    style = MaterialTheme.typography.body2
                )

                Spacer(modifier = Modifier.height(4.dp))
                Column(
                    modifier = Modifier
                        .padding(start = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {


                    // The whole percent is scaled to the 0..1 range the indicator expects, so 75
                    // becomes 0.75.
                    LinearProgressIndicator(
                        progress = ((memUsagePercentage)?.toFloat()?:0.0f) / 100,
                        color = MaterialTheme.colors.primary,
                        backgroundColor = Color(0xFFEBEBEB)
                    )
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(1.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "${memUsagePercentage}%", textAlign = TextAlign.End,
                modifier = Modifier.padding(start = 2.dp, bottom = 0.dp),
                style = MaterialTheme.typography.body1, color = MaterialTheme.colors.onSecondary
            )

        }
    }
}

/**
 * Integer arithmetic truncates toward zero: a total of 3 and a free amount of 2 give 100 / 3 = 33.
 * A total of zero or less returns 0 instead of dividing by zero.
 */
fun calculateMemoryUsage(memTotal: Long, memFree: Long): Long {
    return if (memTotal > 0L) (memTotal - memFree) * 100 / memTotal else 0L
}


@Composable
fun CpuUsageCard(mainViewModel: MainViewModel = viewModel()) {
    // Same pattern as the memory card: one statInfo() flow per view model, starting from null.
    val statData by remember(mainViewModel) { mainViewModel.statInfo() }.collectAsState(null)
    val cpuUsagePercentage: Int =
        statData?.stat?.CpuUsage ?: -1
    // -1 stands for no data yet, including the initial null, and hides the card; a real 0 is still
    // drawn as 0% with an empty bar.
    if (cpuUsagePercentage == -1) return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
                 Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                     Image(
                         painter = painterResource(id = R.drawable.cpu),
                         contentDescription = "",
                         modifier = Modifier
                             .fillMaxSize()
                 )
                 }
        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(4.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {

                Text(
                    text = stringResource(id = R.string.CPU_Usage),
                    modifier = Modifier.padding(start = 2.dp, bottom = 0.dp), textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.body2, color = MaterialTheme.colors.onSecondary
                )
            Spacer(modifier = Modifier.height(4.dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Column(
                    modifier = Modifier
                        .padding(start = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {


                    // CpuUsage is already a percent, so 42 becomes progress 0.42.
                    LinearProgressIndicator(
                        progress = ((cpuUsagePercentage)?.toFloat()?:0.0f) / 100,
                        color = MaterialTheme.colors.primary,
                        backgroundColor = Color(0xFFEBEBEB)
                    )
                }
            }

        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(1.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "${cpuUsagePercentage}%",
                modifier = Modifier.padding(start = 2.dp, bottom = 0.dp),
                style = MaterialTheme.typography.body1, color = MaterialTheme.colors.onSecondary, textAlign = TextAlign.End
            )

        }
    }

}

@Composable
fun TemperatureCard(mainViewModel: MainViewModel = viewModel()) {
    // The temperature comes from the deviceInfo() flow, remembered per view model and collected
    // from null like the other cards.
    val deviceInfo by remember(mainViewModel) { mainViewModel.deviceInfo() }.collectAsState(null)

    val deviceTempValue =
        deviceInfo?.device?.DeviceTemperature ?: -1L
    // -1 from a null chain hides the card; any other value, including 0, is shown.
    if (deviceTempValue == -1L) return

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
                 Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                     Image(
                         painter = painterResource(id = R.drawable.temprature),
                         contentDescription = "",
                         modifier = Modifier
                             .fillMaxSize()
                 )
                 }
        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(4.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.device_temperature),
                modifier = Modifier.padding(start = 2.dp, bottom = 0.dp),
                style = MaterialTheme.typography.body1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The Long is printed unchanged with a °C suffix, with no conversion or rounding.
                Text(
                    text = "${deviceTempValue}°C",
                    modifier = Modifier.padding(start = 2.dp, bottom = 0.dp),
                    textAlign = TextAlign.Start,
                    color = MaterialTheme.colors.onSecondary,
                    style = MaterialTheme.typography.body2
                )

                Spacer(modifier = Modifier.height(4.dp))
                // This empty column and the empty right column below hold no content, but they
                // keep the same weights as the other cards, so the temperature text lines up with
                // the memory and CPU labels.
                Column(
                    modifier = Modifier
                        .padding(start = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxHeight().weight(1.33f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End
        ) {
        }
    }
}

/**
 * A device counts as active only when both flags are true. DeviceScreen uses the result both to
 * show the inactive notice and to hide the cards.
 */
private fun isDeviceActivated(activated: Boolean, deviceStatus: Boolean): Boolean {
    return (activated && deviceStatus)
}
