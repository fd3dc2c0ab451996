/*
 * Builds a theme-aware card that shows a header for a KPI rate above a line chart of the stored
 * rate entries, with the chart drawn only when entries exist.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.database.RateEntity


@Composable
fun RatesGraphCard(
    ndtKpiRate: NdtKpiRate,
    rateInfo: List<RateEntity>,
    header: String,
    isDarkTheme: Boolean
) {
    // The dark theme gets an opaque grey outline, while the light theme gets a faint translucent
    // black one.
    val borderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
    // The border, background and card all use the same 8dp rounded shape, so the outline follows
    // the card's corners.
    Card(
        modifier = Modifier
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .background(Color(0xFFFFFFFF), RoundedCornerShape(8.dp))
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            ChartHeader(ndtKpiRate = ndtKpiRate, header = header)
            // The fixed 120dp height keeps the card the same size whether or not a chart is drawn.
            Column(
                modifier = Modifier.requiredHeight(120.dp)
            ) {
                // An empty list draws nothing here, leaving a blank 120dp area under the header.
                if (rateInfo.isNotEmpty()) {
                    // The third argument, isDarkTheme, is passed by position rather than by name.
                    CustomLineChart(listInfo = rateInfo, header = header, isDarkTheme )
                }
            }
        }
    }
}
