/*
 * Shows the latest memory KPI on a scrollable screen. MemInfoScreen collects the flow returned by
 * the view model's memoryInfo and draws a MemInfoCard once a value arrives. The Refresh button
 * never writes screen state itself; it runs MemoryInfoHandler in the background, so the card
 * changes only through that collected flow.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.nokia.ndt.data.NdtKpiMemInfo
import com.nokia.ndt.kpi_handlers.MemoryInfoHandler
import com.nokia.ndt.utils.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun MemInfoScreen(
  model: MainViewModel = viewModel()
) {
  // Keying remember on model means memoryInfo() is called once per view model, not on every
  // recomposition. The initial value is null, so only the button is drawn until the first
  // emission.
  val memData = remember(model) { model.memoryInfo() }.collectAsState(null)

  Column(
    modifier = Modifier.fillMaxSize()
      .verticalScroll(rememberScrollState())
  ) {
    // Running in viewModelScope ties the job to the view model, not to this composable, and
    // Dispatchers.IO keeps the handler's work off the main thread.
    Button(
      { model.viewModelScope.launch(Dispatchers.IO) { MemoryInfoHandler().getData(KpiTime.instance.time) } },
      Modifier.align(Alignment.CenterHorizontally)
    ) { Text("Refresh") }

    // When an emitted value has a null memInfo, a default NdtKpiMemInfo is shown instead of hiding
    // the card.
    memData.value?.let { MemInfoCard(it.memInfo ?: NdtKpiMemInfo()) }
  }
}

@Composable
fun MemInfoCard(
  info: NdtKpiMemInfo
) {
  Card(
    Modifier.fillMaxWidth()
      .padding(15.dp)
      .clickable { },
    elevation = 10.dp
  ) {
    Column(
      Modifier
        .background(MaterialTheme.colors.secondary)
        .padding(10.dp)
        .fillMaxWidth()
    ) {
      Text(
        "Memory info",
        color = MaterialTheme.colors.onSecondary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start
      )
      // The timestamp is formatted by Helper, while the memory counters are printed as plain
      // toString values.
      InfoRow("Date", Helper.getDateFromTimeStamp(info.date))
      InfoRow("MemFree", info.MemFree.toString())
      InfoRow("MemTotal", info.MemTotal.toString())
    }
  }
}
