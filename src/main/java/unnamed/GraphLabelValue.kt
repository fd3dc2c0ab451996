/*
 * Draws a two-entry legend: each entry is a 16dp colored square, a fixed label ("InRate" or
 * "OutRate") and the value string passed in by the caller. Each entry is an outer Row that holds
 * an inner Row (square plus label) followed by the value text. Both entries and the 16dp Spacer
 * between them go straight into the caller's layout, because no container wraps them.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * inRate and outRate are shown exactly as given, with no formatting. An empty string leaves only
 * the square and its label visible.
 */
@Composable
fun GraphLabelValue(inRate: String, outRate: String) {
    val colorInRate = Color(0xFF005AFF)
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The inner Row centers the square vertically against the label. The outer Row aligns its
        // children to the top, so the value text lines up with the top of this group.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The border and the fill use the same color and shape, so the square looks like one
            // solid swatch. Its content lambda is empty.
            Box(
                modifier = Modifier
                    .border(
                        0.dp,
                        colorInRate,
                        RoundedCornerShape(2.dp)
                    )
                    .width(16.dp)
                    .height(16.dp)
                    .background(
                        color = colorInRate,
                        shape = RoundedCornerShape(2.dp)
                    ),
                contentAlignment = Alignment.TopStart,
                content = {

                }
            )
            Spacer(
                modifier = Modifier
                    .width(4.dp)
            )
            Text(
                text = "InRate",
                style = MaterialTheme.typography.body1
            )
        }
        Spacer(
            modifier = Modifier
                .width(4.dp)
        )
        Text(
            text = inRate,
            style = MaterialTheme.typography.body1
        )
    }
    // This spacer sits in the caller's layout. Its 16dp width only separates the two entries when
    // the caller's parent places children horizontally.
    Spacer(
        modifier = Modifier
            .width(16.dp)
    )
    // The second entry repeats the first entry's sizes and spacing, so a layout change to one
    // entry must also be made to the other.
    val colorOutRate = Color(0xFF80E6FF)
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                modifier = Modifier
                    .border(
                        0.dp,
                        colorOutRate,
                        RoundedCornerShape(2.dp)
                    )
                    .width(16.dp)
                    .height(16.dp)
                    .background(
                        color = colorOutRate,
                        shape = RoundedCornerShape(2.dp)
                    ),
                contentAlignment = Alignment.TopStart,
                content = {

                }
            )
            Spacer(
                modifier = Modifier
                    .width(4.dp)
            )
            Text(
                text = "OutRate",
                style = MaterialTheme.typography.body1
            )
        }
        Spacer(
            modifier = Modifier
                .width(4.dp)
        )
        Text(
            text = outRate,
            style = MaterialTheme.typography.body1
        )
    }
}
