/*
 * Renders a card that shows a KPI's incoming and outgoing rate as text, with a line chart of past
 * rate samples below it. RateGraphCard builds the bordered card, Header picks which pair of
 * NdtKpiRate fields to show from the header string, and LabelValue draws the two coloured legend
 * entries with their values. The same header string selects the metric, names the title's string
 * resource and is handed on to CustomLineChart, which is composed only when there is at least one
 * RateEntity.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.nokia.ndt.R
import com.nokia.ndt.data.NdtKpiRate
import com.nokia.ndt.database.RateEntity
import com.nokia.ndt.getResourceIdByName
import kotlin.math.roundToInt

@Composable
fun RateGraphCard(
    ndtKpiRate: NdtKpiRate,
    rateInfo: List<RateEntity>,
    header: String,
    isDarkTheme: Boolean
) {
    // Border colour follows the caller's theme flag rather than the system theme, and the card
    // background below does the same.
    val borderColor = if (isDarkTheme) Color(0xFF616770) else Color(0x0D000000)
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color(0xffffffff),
                shape = RoundedCornerShape(8.dp)
            )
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
            Header(ndtKpiRate, header)
            // A required height keeps the card at the same size whether or not the chart is drawn,
            // so an empty rateInfo leaves a 120 dp blank area.
            Column(modifier = Modifier.requiredHeight(120.dp)) {
                if (rateInfo.isNotEmpty())
                    CustomLineChart(rateInfo, header, isDarkTheme)
            }
        }
    }
}

/**
 * Shows the header title and one row with the in and out values for the metric named by header.
 */
@Composable
fun Header(ndtKpiRate: NdtKpiRate, header: String) {
    val context = LocalContext.current
    // Both values stay empty strings when header is neither "Kbps" nor "Packets", so the legend
    // still appears, just without numbers.
    var inRate = ""
    var outRate = ""
    if (header == "Kbps") {
        // roundToInt rounds half up, so 12.5 shows as "13" and 12.4 as "12"; a NaN rate makes it
        // throw instead of producing text.
        inRate = ndtKpiRate.InRateKbps.roundToInt().toString()
        outRate = ndtKpiRate.OutRateKbps.roundToInt().toString()
    } else if (header == "Packets") {
        inRate = ndtKpiRate.InRatePkts.roundToInt().toString()
        outRate = ndtKpiRate.OutRatePkts.roundToInt().toString()
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        // The header string is also used as a resource name, so each header value needs a matching
        // string resource.
        Text(
            text = stringResource(id = getResourceIdByName(context, header)),
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // LabelValue emits its two groups straight into this Row, so SpaceBetween pushes the
            // in group to the left edge and the out group to the right.
            LabelValue(inRate, outRate)
        }
    }
}

/**
 * Draws a legend entry for each direction: a 16 dp coloured square, its string-resource label and
 * the given value, with the in entry first and the out entry second.
 */
@Composable
fun LabelValue(inRate: String, outRate: String) {
    Row(verticalAlignment = Alignment.Top) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val inRateColor = Color(0xFF005AFF) // Blue
            Box(
                modifier = Modifier
                    .border(
                        width = 0.dp,
                        color = inRateColor,
                        shape = RoundedCornerShape(2.dp)
                    )
                    .width(16.dp)
                    .height(16.dp)
                    .background(
                        color = inRateColor,
                        shape = RoundedCornerShape(2.dp)
                    )
            ) {
            }
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = stringResource(id = R.string.InRate))
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = inRate)
    }
    // Sits between the two groups as a third child of the caller's Row, so under SpaceBetween it
    // ends up in the middle.
    Spacer(modifier = Modifier.width(16.dp))
    Row(verticalAlignment = Alignment.Top) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This light colour marks the outgoing rate; its square is built the same way as the
            // incoming one above.
            val outRateColor = Color(0xFF80E6FF)
            Box(
                modifier = Modifier
                    .border(
                        width = 0.dp,
                        color = outRateColor,
                        shape = RoundedCornerShape(2.dp)
                    )
                    .width(16.dp)
                    .height(16.dp)
                    .background(
                        color = outRateColor,
                        shape = RoundedCornerShape(2.dp)
                    )
            ) {
            }
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = stringResource(id = R.string.OutRate))
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = outRate)
    }
}
