/*
 * Shows device KPI data on one scrollable screen. The screen collects the flow from
 * model.deviceInfo() and draws a DeviceCard once a value has arrived. A button starts
 * DeviceHandler().getData on the IO dispatcher, using the time held in KpiTime.instance. The
 * screen reads nothing back from that call, so whatever it displays comes only from the collected
 * flow.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.KpiTime
import com.nokia.ndt.data.NdtKpiDevice
import com.nokia.ndt.kpi_handlers.DeviceHandler
import com.nokia.ndt.utils.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun DeviceScreen(model: MainViewModel = viewModel()) {
    // remember(model) keeps the same flow object across recompositions, so collectAsState does not
    // resubscribe on every redraw. With initial = null, no card is drawn until the flow emits for
    // the first time.
    val state = remember(model) { model.deviceInfo() }.collectAsState(initial = null)
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Button(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            onClick = {
                model.viewModelScope.launch (Dispatchers.IO){
                    DeviceHandler().getData(KpiTime.instance.time)
                }
            }
        ) { DeviceScreenLambdas.fetchButtonLabel(this) }

        state.value?.apply {
            // When the emitted value has a null device, a default NdtKpiDevice() is drawn instead,
            // so the card still appears.
            DeviceCard(device ?: NdtKpiDevice())
        }
    }
}

@Composable
fun DeviceCard(info: NdtKpiDevice) {
    Card(
        Modifier.fillMaxWidth().padding(15.dp).clickable(onClick = {}),
        elevation = 10.dp,
    ) {
        // apply lets date, DeviceTemperature, BatteryLevel and Uptime resolve as members of info.
        info.apply {
            Column(
                Modifier.background(MaterialTheme.colors.secondary).padding(10.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Device info",
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // Only the date is formatted, through Helper.getDateFromTimeStamp; the other rows
                // show each value's plain toString().
                InfoRow("Date", Helper.getDateFromTimeStamp(date))
                InfoRow("Temperature", DeviceTemperature.toString())
                InfoRow("Battery level", BatteryLevel.toString())
                InfoRow("Uptime", Uptime.toString())
            }
        }
    }
}
