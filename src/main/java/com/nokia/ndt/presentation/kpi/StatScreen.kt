/*
 * Shows a KPI statistics screen in Jetpack Compose. StatScreen gets a flow from the view model's
 * statInfo(), collects it as state starting from null, and draws a StatCard only once a value has
 * been emitted. Its button runs StatHandler().getData on an IO coroutine in the view model's
 * scope. StatCard lists the date and CPU usage through InfoRow.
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
import com.nokia.ndt.data.NdtKpiStat
import com.nokia.ndt.kpi_handlers.StatHandler
import com.nokia.ndt.utils.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun StatScreen(model: MainViewModel = viewModel()) {
    // Keyed on model, so statInfo() runs once per view model and not on every recomposition, which
    // would hand collectAsState a new flow and restart collection.
    val stat = remember(model){
        model.statInfo()
    }
    // Until the first emission this stays null and only the button is shown.
    val info = stat.collectAsState(initial = null)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Collects fresh stats in the background
        Button(
            onClick = {
                model.viewModelScope.launch(Dispatchers.IO) {
                    // The time is read from KpiTime when the button is clicked, and the work is
                    // cancelled with viewModelScope when the view model is cleared.
                    StatHandler().getData(KpiTime.instance.time)
                }
            },
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) { StatScreenLambdas.fetchButtonLabel(this) }
        if (info.value != null) {
            // An emitted value with a null stat falls back to a default NdtKpiStat, so the card
            // still appears.
            val stat: NdtKpiStat = info.value?.stat ?: NdtKpiStat()
            StatCard(stat)
        }

    }

}

@Composable
fun StatCard(info: NdtKpiStat) {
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
                .fillMaxWidth()
        ) {
            Text(
                text = "Stats",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // The raw date is formatted by Helper, while CpuUsage below is shown as its plain
            // toString text.
            InfoRow(title = "Date", value = Helper.getDateFromTimeStamp(info.date))
            InfoRow(title = "Cpu Usage", value = info.CpuUsage.toString())
        }
    }
}
