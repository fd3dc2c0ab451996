/*
 * Shows per-interface rate figures from the view model as a scrolling list of cards. RateScreen
 * collects the flow returned by rateInfo and draws nothing until its first value arrives. It then
 * draws one RateCard per entry, and each card lists the interface name, a formatted date and four
 * in/out throughput figures through InfoRow.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.utils.Helper

@Composable
fun RateScreen(model:MainViewModel= viewModel()) {

    // Keyed on model so the flow is created once per view model instance rather than on every
    // recomposition, which would restart collection.
    val data = remember(model) {
        model.rateInfo()
    }.collectAsState(initial = null).value

    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
    ) {    data?.let { dt->
        dt.rate?.forEach {
            RateCard(it)
        }
        // Bottom gap after the last card, added only once data has arrived, even if the rate list
        // is null or empty.
        Spacer(modifier = Modifier.height(50.dp))
    }

    }
}

@Composable
fun RateCard(info: NdtKpiRate) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .clickable {

            }, elevation = 10.dp
    ) {

        // The secondary background is applied before padding, so the colour also fills the padded
        // area.
        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .padding(10.dp)
                .fillMaxWidth()
        ) {

            Text(
                text = info.InterfaceName,
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // The raw timestamp is formatted by Helper, while the remaining rows print their
            // numbers unformatted with toString.
            InfoRow(title = "Date", value = Helper.getDateFromTimeStamp(info.date))
            InfoRow(title = "InRateKbps", value = info.InRateKbps.toString())
            InfoRow(title = "InRatePkts", value = info.InRatePkts.toString())
            InfoRow(title = "OutRateKbps", value = info.OutRateKbps.toString())
            InfoRow(title = "OutRatePkts", value = info.OutRatePkts.toString())


        }
    }
}
