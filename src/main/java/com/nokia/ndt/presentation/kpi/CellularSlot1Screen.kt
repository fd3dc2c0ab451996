/*
 * Renders cell information for SIM slot 1 as a scrollable column: a flow from the view model is
 * collected into Compose state, and each entry of its cellInfos list becomes one node through
 * buildNode.
 */
package com.nokia.ndt.presentation.kpi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel

@Composable
fun CellularSlot1Screen(model: MainViewModel = viewModel()) {
    val uiState = model.uiState.value

    // Keyed on model, so recomposition reuses the same flow instead of restarting collection.
    val slot1CellInfo =
        remember(model) { model.slot1CellInfo() }.collectAsState(initial = null)

    LaunchedEffect(Unit) {
    }



    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // A null state or a null list draws an empty column.
        slot1CellInfo.value?.cellInfos?.forEach { cellinfo ->
            buildNode(ci = cellinfo)
        }
    }


}
