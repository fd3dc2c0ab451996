/*
 * Shows GPS location KPIs in a scrolling column, with a button that starts a location fetch and a
 * card showing the latest location from the view model. GpsScreen collects model.locationInfo() as
 * Compose state and passes its location to GpsCard, which turns each field into a labelled row.
 * The button's work is not read here, so the card changes only when that flow emits.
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
import androidx.compose.runtime.getValue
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
import com.nokia.ndt.data.NdtKpiLocation
import com.nokia.ndt.kpi_handlers.LocationHandler
import com.nokia.ndt.utils.Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun GpsScreen(model : MainViewModel = viewModel()) {
    // Keying remember on model reuses the same flow across recompositions, and the null initial
    // value means no card is drawn until the first emission.
    val map by remember(model) { model.locationInfo() }.collectAsState(null)

    Column (
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(
                rememberScrollState()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){

        Button(
            onClick = {
                model.viewModelScope.launch(Dispatchers.IO){
                    // Passes the current shared KPI timestamp at the moment of the click.
                    LocationHandler().getData(KpiTime.instance.time)
                }
            },
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally)
        ) { GpsScreenLambdas.fetchButtonLabel(this) }

        // If an emission carries no location, a default NdtKpiLocation is shown rather than
        // skipping the card.
        map?.let { GpsCard(loc = it.location ?: NdtKpiLocation()) }

    }
}

@Composable
fun GpsCard(loc: NdtKpiLocation) {
    Card(
        modifier = Modifier.fillMaxWidth()
            .padding(15.dp)
            .clickable {
            }
            ,
        elevation = 10.dp)
    {
        Column(
            modifier = Modifier.background(
                MaterialTheme.colors.secondary
            )
                .padding(10.dp)
                .fillMaxWidth()
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                "Location",
                color = MaterialTheme.colors.onSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            // Only the date is formatted through Helper.
            InfoRow("Date",Helper.getDateFromTimeStamp(loc.date))
            // The remaining values are shown with plain toString, without rounding or unit text.
            InfoRow("Latitude",loc.latitude.toString())
            InfoRow("Longitude",loc.longitude.toString())
            InfoRow("Altitude",loc.altitudeMeters.toString())
            InfoRow("Bearing",loc.bearingDegrees.toString())
            InfoRow("Speed",loc.speedMetersPerSecond.toString())
        }
    }
}
