/*
 * Shows wireless KPI data in a scrollable column, fed by the flow that the view model's
 * wirelessInfo() returns. The flow is collected with null as its starting value, so the screen
 * holds only a centered Fetch button until a first value arrives, and then adds a WirelessCard.
 * Pressing Fetch runs WirelessHandler.getData off the main thread, using the time held by the
 * KpiTime instance. WirelessCard lays out one titled InfoRow per field of the given
 * NdtKpiWireless.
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
import com.nokia.ndt.data.NdtKpiWireless
import com.nokia.ndt.kpi_handlers.WirelessHandler
import com.nokia.ndt.utils.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun WirelessScreen(model: MainViewModel = viewModel()) {
    // Keyed on model, so the flow is made once per view model and not again on each recomposition,
    // which would restart collection.
    val flow = remember(model) {
        model.wirelessInfo()
    }
    val state = flow.collectAsState(initial = null)
    val scrollState = rememberScrollState()


    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),


        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button(
            onClick = {
                model.viewModelScope.launch(Dispatchers.IO) {
                    WirelessHandler().getData(KpiTime.getInstance().time)
                }
            },
            Modifier.align(Alignment.CenterHorizontally)
        ) {
            Text("Fetch")
        }


        if (state.value != null) {

            val data = state.value
            // state.value is read a second time here, hence the safe call; a null wirelessInfo
            // falls back to a default NdtKpiWireless.
            val wirelessInfo = data?.wirelessInfo ?: NdtKpiWireless()

            WirelessCard(wirelessInfo)

        }
    }

}


@Composable
fun WirelessCard(info: NdtKpiWireless) {

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable {  },
        elevation = 10.dp
    ) {
        Column(
            Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),


            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "WirelessInfo",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            // The date goes through Helper.getDateFromTimeStamp; non-text fields below become text
            // through string templates, while ssid and mode are passed unchanged.
            InfoRow(title = "Date", value = Helper.getDateFromTimeStamp(info.date))
            InfoRow(title = "Enabled", value = "${info.enabled}")
            InfoRow(title = "Client_LinkStatus", value = "${info.clientLinkStatus}")
            InfoRow(title = "SSID", value = info.ssid)
            InfoRow(title = "Client_LinkQuality", value = "${info.clientLinkQuality}")
            InfoRow(title = "Client_RSSI", value = "${info.clientRssi}")
            InfoRow(title = "Mode", value = info.mode)
            InfoRow(title = "Frequency", value = "${info.frequency}")


        }
    }
}
