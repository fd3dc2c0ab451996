/*
 * Renders a card for one Wi-Fi metric: a header row above a line chart of the given wireless
 * entries. WiFiGraphCard places WiFiGraphsHeader over WiFiSingleLineChart and passes the same
 * header string to both. The header turns the header and unit strings into resource text when a
 * resource of that name exists, and shows them as given otherwise. isDarkTheme only changes the
 * card's colours and is forwarded to the chart.
 */
package unnamed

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
import com.nokia.ndt.getResourceIdByName
import com.nokia.ndt.database.WirelessEntity
import com.nokia.ndt.presentation.charts.WiFiSingleLineChart

@Composable
fun WiFiGraphCard(
    headerValue: String,
    listInfo: List<WirelessEntity>,
    header: String,
    unit: String,
    isDarkTheme: Boolean
) {
    // The card and its border both use an 8dp rounded shape, so the edges line up. In the light
    // theme the border is a faint translucent black and the card takes the theme's secondary
    // colour.
    Card(
        modifier = Modifier
            .border(
                1.dp,
                if (isDarkTheme) Color(0xFF616770) else Color(
                    0x0D000000
                ), RoundedCornerShape(8.dp)
            )
            .background(Color.White, RoundedCornerShape(8.dp))
            .fillMaxWidth(), shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            WiFiGraphsHeader(headerValue, header, unit)
            // requiredHeight keeps the chart area at 120dp even when the parent's constraints
            // differ, so every card's chart is the same size.
            Column(modifier = Modifier.requiredHeight(120.dp)
            ) {
                WiFiSingleLineChart(
                    listInfo,
                    header,
                    isDarkTheme
                )
            }
        }
    }
}

@Composable
fun WiFiGraphsHeader(headerValue: String, header: String, unit: String) {
    val context = LocalContext.current
    // A lookup result of -1 means no matching resource, and the raw header is shown. The lookup
    // runs twice: once for the check and once for stringResource.
    val title = if (getResourceIdByName(context, header) != -1) stringResource(
        getResourceIdByName(
            context,
            header
        )
    ) else header
    // Works the same way as the title: the unit's resource text if one exists, else the unit
    // string itself.
    val unitText = if (getResourceIdByName(context, unit) != -1) stringResource(
        getResourceIdByName(
            context,
            unit
        )
    ) else (unit)
    Column(modifier = Modifier.fillMaxWidth()) {
        // The test reads the raw unit, not unitText. For example, title "Speed" with unit "Mbps"
        // shows "Speed Mbps", while an empty unit shows only "Speed".
        val valueText = if (unit.isNotEmpty()) "$title $unitText" else title
        Text(
            style = MaterialTheme.typography.h6,
            text = valueText,
            color = MaterialTheme.colors.onSecondary
        )
        Spacer(Modifier.height(8.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A filled blue 16dp square with 2dp corners sits beside the title as a legend
                    // swatch.
                    Box(
                        modifier = Modifier
                            .border(0.dp, Color(0xFF80E6FF), RoundedCornerShape(2.dp))
                            .padding(0.dp, 0.dp, 0.dp, 0.dp)
                            .width(16.dp)
                            .height(16.dp)
                            .background(Color(0xFF005AFF), RoundedCornerShape(2.dp))
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = title,
                        style = MaterialTheme.typography.body1, )
                }
                // SpaceBetween pushes headerValue to the right edge, and it is shown exactly as
                // given.
                Text(
                    text = headerValue,
                    style = MaterialTheme.typography.body1, )
            }
        }
    }
}
