/*
 * Builds a card that shows one cellular metric: a header with the metric name, its unit, a legend
 * swatch and the current value, above a line chart of the stored cell records.
 * CellularSingleGraphCard supplies the frame and passes headerValue, header and unit to
 * CellularGraphHeader, and listInfo, header and isDarkTheme to CellularSingleLineChart. The
 * isDarkTheme flag only picks the card's border and background colors here, and it is handed on to
 * the chart.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nokia.ndt.database.CellInfoEntity

/**
 * Renders the full card; the same header string titles the header and is also passed to the chart
 * along with the records.
 */
@Composable
fun CellularSingleGraphCard(
    headerValue: String,
    listInfo: List<CellInfoEntity>,
    header: String,
    unit: String,
    isDarkTheme: Boolean
) {
    // The border color and the card backgroundColor each switch on isDarkTheme, while the border
    // shape matches the card's 8.dp corner radius.
    Card(
        modifier = Modifier
            .border(
                1.dp,
                if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000),
                RoundedCornerShape(8.dp)
            )
            .background(Color.White, RoundedCornerShape(8.dp))
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp

    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
        ) {
            CellularGraphHeader(headerValue, header, unit)
            // requiredHeight ignores the parent's constraints, so the chart area always stays
            // 120.dp tall.
            Column(
                modifier = Modifier
                    .requiredHeight(120.dp)
            ) {
                CellularSingleLineChart(listInfo, header, isDarkTheme)
            }
        }
    }
}

/**
 * Lays out the title line and, below it, a legend row that pairs the series name with its current
 * value.
 */
@Composable
fun CellularGraphHeader(headerValue: String, header: String, unit: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The title joins the name and unit, so header "RSRP" with unit "dBm" shows "RSRP (dBm)".
        Text(
            "$header ($unit)",
            modifier = Modifier,
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.height(8.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween keeps the swatch and name at the start and pushes headerValue to the
            // far end of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Colored legend square for the series
                    Box(
                        modifier = Modifier
                            .border(0.dp, Color(0xFF80E6FF), RoundedCornerShape(2.dp))
                            .padding(0.dp, 0.dp, 0.dp, 0.dp)
                            .width(16.dp)
                            .height(16.dp)
                            .background(Color(0xFF005AFF), RoundedCornerShape(2.dp)),
                        content = {}
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = header, style = MaterialTheme.typography.body1)
                }
                Text(text = headerValue, style = MaterialTheme.typography.body1)
            }
        }
    }
}
