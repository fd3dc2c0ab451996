/*
 * Shows rate records as a "Kbps" line chart inside a rounded, bordered white card. An outer column
 * pads the card by 24dp, and an inner column of fixed height holds the chart.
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

@Composable()
public fun KbpsCard(ndtKpiRate: NdtKpiRate, rateInfo: List<RateEntity>, isDarkTheme: Boolean) {
    // The card, its border and its background all use the same 8dp rounded shape so their corners
    // line up; the border is black at very low alpha.
    Card(elevation = 4.dp, shape = RoundedCornerShape(8.dp), modifier = Modifier.border(1.dp, Color(0x0D000000), RoundedCornerShape(8.dp)).background(Color(0xFFFFFFFF), (RoundedCornerShape(8.dp))).fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxSize().padding(24.dp, 24.dp, 24.dp, 24.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy((8).dp, Alignment.Top)) {
            // The 300dp height bounds the chart vertically, and fillMaxSize fills that height
            // inside 16dp padding (8dp on the right).
            Column(modifier = Modifier.height(300.dp).padding(16.dp, 16.dp, 8.dp, 16.dp).fillMaxSize(), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy((8).dp, Alignment.Top)) {
                CustomLineChart(rateInfo, "Kbps", isDarkTheme)
            }
        }
    }
}
