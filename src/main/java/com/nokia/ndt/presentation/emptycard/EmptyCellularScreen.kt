/*
 * Draws a cellular (LTE) screen that has no live data: a title block, a row of three measurement
 * cards that show "Disabled" with greyed, fixed sliders and range labels, and an empty operator
 * card. EmptyCellularScreen stacks these three pieces in one column. The measurement and operator
 * parts take isDarkTheme only to pick their border and card background colors. No state is held,
 * and every text and value is a constant, so the content never changes; only the theme flag and
 * MaterialTheme affect how it looks.
 */
package com.nokia.ndt.presentation.emptycard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The outer background is a fixed light color whatever isDarkTheme is, so only the cards react to
 * the flag. From top to bottom the order is title, a 24dp gap, measurements, a 16dp gap, then the
 * operator card.
 */
@Composable
fun EmptyCellularScreen(isDarkTheme: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F9FD)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EmptyLteTitle()
        Spacer(modifier = Modifier.height(24.dp))
        EmptyLteMeasurement(isDarkTheme)
        Spacer(modifier = Modifier.height(16.dp))
        EmptyLteOperator(isDarkTheme)
    }
}

/**
 * The two texts sit 8dp apart. The title has a fixed dark grey color and h4 style, while the
 * subtitle keeps the theme's default style and color.
 */
@Composable
fun EmptyLteTitle() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        Text(
            text = "Serving - LTE",
            color = Color(0xFF333333),
            style = MaterialTheme.typography.h4
        )

        // Subtitle
        Text(
            text = "CI"
        )
    }
}

/**
 * Each label-value pair becomes one card, and forEach splits each pair into measurement and value.
 * Every card gets weight(1f), so the three cards share the row's width equally once the 8dp
 * spacers are taken out.
 */
@Composable
fun EmptyLteMeasurement(isDarkTheme: Boolean) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Data container
        listOf(
            "RSRP (dBm)" to "Disabled",
            "RSRQ (dB)" to "Disabled",
            "RSSI (dBm)" to "Disabled"
        ).forEach { (measurement, value) ->
            Card(
                modifier = Modifier
                    .weight(1f)
                    .border(
                        width = 1.dp,
                        color = if (isDarkTheme) Color(0xFF616670) else Color(0x0D000000),
                        shape = RoundedCornerShape(size = 8.dp)
                    )
                    .background(
                        color = Color(0xFFFFFFFF),
                        shape = RoundedCornerShape(size = 8.dp)
                    )
                    .fillMaxSize(),
                shape = RoundedCornerShape(8.dp),
                backgroundColor = if (isDarkTheme) Color(0xFF2B3541) else MaterialTheme.colors.secondary,
                elevation = 4.dp
            ) {
                // This holds the label, a 4dp spacer and the value block. Because of the 4dp
                // spacer, the label-to-value gap is 8 + 4 + 8 = 20dp under the spacedBy
                // arrangement.
                Column(
                    modifier = Modifier.weight(1f).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label and every other text in the card use the same grey, so the whole
                    // card reads as inactive.
                    Text(
                        text = measurement,
                        color = Color(0xFF999999),
                        style = MaterialTheme.typography.h6
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = value,
                            color = Color(0xFF999999),
                        )

                        // A Box places every child at its top-start corner, so the dash, slider
                        // and range row are layered over each other. The spacers do not push
                        // siblings down. Only the slider's 4dp top padding and the range row's
                        // 32dp top padding set their vertical offsets.
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The dash stands in for a reading. The Text has no width modifier, so
                            // it wraps its content, and TextAlign.End is measured only within that
                            // width.
                            Text(
                                text = "-",
                                modifier = Modifier.padding(top = 0.dp, start = 0.dp, bottom = 0.dp),
                                color = Color(0xFF999999),
                                style = MaterialTheme.typography.h5,
                                textAlign = TextAlign.End,
                            )

                            Spacer(modifier = Modifier.height(16.dp))

                            // The value is 0 and the range is 0..0, and onValueChange does
                            // nothing, so dragging cannot move the thumb. The thumb and both
                            // tracks share one grey, so no filled part shows. steps = 0 keeps the
                            // slider continuous, and drawWithContent only draws the content
                            // unchanged.
                            Slider(
                                value = 0f,
                                onValueChange = {},
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 4.dp)
                                    .drawWithContent { drawContent() },
                                valueRange = (0f .. 0f),
                                steps = 0,
                                colors = SliderDefaults.colors(
                                    thumbColor = Color(0xFF999999),
                                    activeTrackColor = Color(0xFF999999),
                                    inactiveTrackColor = Color(0xFF999999)
                                )
                            )

                            Spacer(modifier = Modifier.height(16.dp))

                            // SpaceBetween pushes the low label to the left edge and the high
                            // label to the right, under the slider.
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Bottom
                            ) {
                                // The low label is picked by matching part of the measurement
                                // name. For example, "RSRQ (dB)" contains "RSRQ", so it shows
                                // "<-20". A name that matches none of the three falls through to
                                // the RSSI value "<-110".
                                val start = if (measurement.contains("RSRP")) "<-100" else if (measurement.contains("RSRQ")) "<-20" else if (measurement.contains("RSSI")) "<-110" else "<-110"
                                Text(
                                    text = start,
                                    color = Color(0xFF999999),
                                    style = MaterialTheme.typography.caption
                                )

                                // The high label is picked the same way. For example, "RSRP (dBm)"
                                // gives ">-80", and an unmatched name gets ">-79".
                                val end = if (measurement.contains("RSRP")) ">-80" else if (measurement.contains("RSRQ")) ">-10" else if (measurement.contains("RSSI")) ">-79" else ">-79"
                                Text(
                                    text = end,
                                    color = Color(0xFF999999),
                                    style = MaterialTheme.typography.caption
                                )
                            }
                        }
                    }
                }

            }
            // This spacer comes after every card, the last one included, so the row also ends with
            // 8dp of space.
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

/**
 * This is one full-size card that uses the same border and background rules as the measurement
 * cards.
 */
@Composable
fun EmptyLteOperator(isDarkTheme: Boolean) {
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = if (isDarkTheme) Color(0xFF616670) else Color(0x0D000000),
                shape = RoundedCornerShape(size = 8.dp)
            )
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(size = 8.dp)
            )
            .fillMaxSize(),
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (isDarkTheme) Color(0xFF2B3541) else MaterialTheme.colors.secondary,
        elevation = 4.dp,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart // Centering the text vertically within the Box
        ) {
            // The text is empty, but a Text still takes up one line of height. With 16dp of
            // padding on each side, the card keeps its height when there is nothing to show.
            Text(
                text = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = 16.dp,
                        horizontal = 16.dp
                    ),
                color = Color(0xFF448AF3),
                style = MaterialTheme.typography.subtitle1,
                textAlign = TextAlign.Start // Ensuring the text is aligned to the start
            )
        }
    }
}
