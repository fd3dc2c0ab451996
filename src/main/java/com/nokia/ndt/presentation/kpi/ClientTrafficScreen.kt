/*
 * Shows client traffic statistics on a scrollable screen, using a flow from the view model.
 * ClientTrafficScreen gets that flow from mainViewModel once and collects it as state, starting at
 * null. When an entity arrives, it passes the entity's clientTraffic to ClientTrafficCard, which
 * lays out a title and five labelled rows.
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
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.NdtKpiClientTraffic
import com.nokia.ndt.utils.Helper

@Composable
fun ClientTrafficScreen(mainViewModel: MainViewModel = androidx.lifecycle.viewmodel.compose.viewModel()) {

    // Keying remember on mainViewModel keeps the same flow across recompositions, so collection is
    // not restarted each time the screen redraws; a new view model yields a new flow.
    val clientTrafficInfo = remember(mainViewModel) { mainViewModel.clientTrafficInfo() }
    // The initial null means the screen is drawn empty until the flow emits its first entity.
    val clientTrafficInfoEntity by clientTrafficInfo.collectAsState(null)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // If an entity has arrived but has no clientTraffic, a default NdtKpiClientTraffic is
        // used, so the card still appears with that object's default values.
        clientTrafficInfoEntity?.let {
            ClientTrafficCard(it.clientTraffic ?: NdtKpiClientTraffic())
        }
    }
}

@Composable
fun ClientTrafficCard(info: NdtKpiClientTraffic) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable(onClick = {}),
        elevation = 10.dp
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Stats",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            InfoRow("Date", Helper.getDateFromTimeStamp(info.date))
            // Rates are shown through plain toString, so numbers appear without units formatting
            // or rounding beyond the label text.
            InfoRow("In kbps", info.InClientTrafficRateKbps.toString())
            InfoRow("In packets", info.InClientTrafficRatePkts.toString())
            InfoRow("Out kbps", info.OutClientTrafficRateKbps.toString())
            InfoRow("Out pkts", info.OutClientTrafficRatePkts.toString())
        }
    }
}
