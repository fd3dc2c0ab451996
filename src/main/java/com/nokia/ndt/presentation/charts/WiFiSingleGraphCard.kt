/*
 * Draws a rounded card with a titled header, a legend row showing the current value, and a chart
 * area fed by a list of WirelessEntity rows. WiFiSingleGraphCard picks its border and surface
 * colors from isDarkTheme, then stacks WiFiGraphHeader above WiFiSingleLineChart. The same header
 * string is used as the title, as the legend label and as the chart's header argument. Both
 * functions are stateless and redraw only from their parameters.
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

import com.nokia.ndt.database.WirelessEntity

@Composable
fun WiFiSingleGraphCard(
    headerValue: String,
    listInfo: List<WirelessEntity>,
    header: String,
    unit: String,
    isDarkTheme: Boolean
) {
    // Compose reads the Long as ARGB, so the light-theme border is black with alpha 0x0D (about 5%
    // opacity), a faint outline, while the dark theme uses an opaque gray.
    val borderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
    // In the light theme the surface follows the app's MaterialTheme secondary color instead of a
    // fixed value.
    val backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary
    Card(
        modifier =
        Modifier
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .background(Color.White, RoundedCornerShape(8.dp))
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = backgroundColor,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .padding(all = 16.dp)
                .fillMaxWidth()
        ) {
            WiFiGraphHeader(headerValue, header, unit)
            // requiredHeight fixes the chart area at 120dp even when the parent offers a different
            // height, so every card's chart has the same size.
            Column(modifier = Modifier.requiredHeight(120.dp)) {
                WiFiSingleLineChart(
                    listInfo = listInfo,
                    header = header,
                    isDarkTheme = isDarkTheme
                )
            }
        }
    }
}

@Composable
fun WiFiGraphHeader(headerValue: String, header: String, unit: String) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The unit is appended in parentheses only when it is non-empty, for example header "RSSI"
        // with unit "dBm" gives "RSSI (dBm)", and an empty unit leaves just "RSSI".
        Text(
            text = if (unit.isNotEmpty()) "$header ($unit)" else header,
            style = MaterialTheme.typography.h5,
            color = MaterialTheme.colors.onSecondary
        )
        Spacer(modifier = Modifier.height(8.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween keeps the swatch and label at the start and pushes the value to the far
            // end of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // This 16dp rounded blue square is the legend marker placed beside the series
                    // label.
                    Box(
                        modifier =
                        Modifier
                            .border(
                                width = 0.dp,
                                color = Color(0xFF80E6FF),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(0.dp, 0.dp, 0.dp, 0.dp)
                            .width(16.dp)
                            .height(16.dp)
                            .background(
                                color = Color(0xFF005AFF),
                                shape = RoundedCornerShape(2.dp)
                            )
                    ) {}
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = header)
                }
                // headerValue is shown exactly as passed in, so any formatting or rounding must be
                // done by the caller.
                Text(text = headerValue)
            }
        }
    }
}
