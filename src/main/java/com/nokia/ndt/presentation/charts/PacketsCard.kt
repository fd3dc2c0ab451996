/*
 * Draws a full-width card with a line chart, labelled "Packets", of the given rate entries, and
 * passes the theme flag on to the chart.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.database.RateEntity

@Composable
fun PacketsCard(
    ndtKpiRate: NdtKpiRate,
    rateInfo: MutableList<RateEntity>,
    isDarkTheme: Boolean
) {
    // The border, the background clip and the card shape all use the same 8dp radius, so the
    // outline, the white fill and the 4dp shadow line up.
    Card(
        modifier =
            Modifier
                .border(1.dp, Color(0x0D000000), RoundedCornerShape(8.dp))
                .background(Color(0xFFFFFFFF), RoundedCornerShape(8.dp))
                .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        elevation = 4.dp
    ) {
        // Insets everything inside the card by 24dp on each side.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp, 24.dp, 24.dp, 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // The height is applied before the padding, so the 300dp includes the 16dp top and
            // bottom padding, which leaves 268dp of height for the chart.
            Column(
                modifier =
                    Modifier
                        .height(300.dp)
                        .padding(16.dp, 16.dp, 8.dp, 16.dp)
                        .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
                horizontalAlignment = Alignment.Start
            ) {
                // The mutable entry list is passed to the chart as it is.
                CustomLineChart(rateInfo, "Packets", isDarkTheme)
            }
        }
    }
}
