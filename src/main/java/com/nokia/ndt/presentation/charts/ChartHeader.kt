/*
 * Renders a header card for one traffic metric: a title line showing the header text, then two
 * labelled rows for the inbound and outbound rates taken from an NdtKpiRate. The header string
 * does two jobs. It is the displayed title, and it also decides which pair of rate fields is
 * shown. That choice is made once per composition, before any layout is built, so the two value
 * Text nodes get fixed strings for that pass. Each rate row puts a small colored square and a
 * label on the left and pushes the value to the right edge.
 */
package com.nokia.ndt.presentation.charts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.nokia.ndt.R
import com.nokia.ndt.data.NdtKpiRate

/**
 * Stateless composable that remembers nothing, so it recomposes with new text whenever the caller
 * passes a new NdtKpiRate or header.
 */
@Composable
fun ChartHeader(ndtKpiRate: NdtKpiRate, header: String) {

    // Every branch below assigns both strings, so they are definitely initialized before the
    // layout reads them.
    var inResult: String
    var outResult: String

    // Matching is exact and case-sensitive. "Kbps" picks the Kbps fields and "Packets" picks the
    // packet fields. Any other value, such as "kbps" or an empty header, falls through to the last
    // branch.
    if (header == "Kbps") {
        inResult = ndtKpiRate.InRateKbps.toString()
        outResult = ndtKpiRate.OutRateKbps.toString()
    } else if (header == "Packets"){
        inResult = ndtKpiRate.InRatePkts.toString()
        outResult = ndtKpiRate.OutRatePkts.toString()
    } else {
        // With an unrecognized header the value slots render empty, while the title and the
        // InRate/OutRate labels still appear.
        inResult = ""
        outResult = ""
    }

    // The outer column stacks the title row above the rates block, top aligned with 16.dp between
    // them.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title shows the header argument verbatim, so the same string that chose the
            // fields also labels them.
            Text(
                text = header,
                style = TextStyle(
                    fontSize = 22.sp,
                    lineHeight = 28.sp,
                    fontFamily = FontFamily(Font(R.font.nokia_pure_text_bd)),
                    fontWeight = FontWeight(500),
                    color = Color(0xFF666666),
                ),
                )
        }
        // This rates block adds 12.dp of top padding on top of the parent's 16.dp spacing, which
        // widens the gap below the title to 28.dp in total.
        Column(
            modifier = Modifier
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween with two children keeps the swatch-and-label group at the start and the
            // value text at the far end of the row.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // A 20.dp square legend swatch. Compose draws its 0.dp border as a one-pixel
                    // hairline in the same color as the fill, so the outline blends into the
                    // square.
                    Box(
                        modifier = Modifier
                            .border(
                                0.dp,
                                Color(0xFF005AFF),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                            .width(20.dp)
                            .height(20.dp)
                            .background(
                                Color(0xFF005AFF),
                                shape = RoundedCornerShape(2.dp)
                            ),
                    ) {}
                    // The 2.dp start padding is the only gap between the swatch and the label.
                    Text(
                        modifier = Modifier
                            .padding(start = 2.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                        text = "InRate",
                        style = TextStyle(
                            fontSize = 20.sp,
                            lineHeight = 24.sp,
                            fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
                            fontWeight = FontWeight(500),
                            color = Color(0xFF666666),
                            textAlign = TextAlign.End,
                        )
                    )
                }
                // Shows the inbound string chosen above, which is the toString() text of the
                // selected field, or empty when the header matched neither case.
                Text(
                    text = inResult,
                    style = TextStyle(
                        fontSize = 20.sp,
                        lineHeight = 24.sp,
                        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
                        fontWeight = FontWeight(500),
                        color = Color(0xFF666666),
                    )
                )
            }
            // Mirrors the InRate row, differing only in swatch color, label and the value shown.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Same 20.dp hairline-bordered swatch as the InRate row, but with its own
                    // color so the two rates can be told apart.
                    Box(
                        modifier = Modifier
                            .border(
                                0.dp,
                                Color(0xFF80E6FF),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                            .width(20.dp)
                            .height(20.dp)
                            .background(
                                Color(0xFF80E6FF),
                                shape = RoundedCornerShape(2.dp)
                            ),
                    ) {}
                    Text(
                        modifier = Modifier
                            .padding(start = 2.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                        text = "OutRate",
                        style = TextStyle(
                            fontSize = 20.sp,
                            lineHeight = 24.sp,
                            fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
                            fontWeight = FontWeight(500),
                            color = Color(0xFF666666),
                        )
                    )
                }
                // Shows the outbound string chosen above, which is empty under the same condition
                // as the inbound value.
                Text(
                    text = outResult,
                    style = TextStyle(
                        fontSize = 20.sp,
                        lineHeight = 24.sp,
                        fontFamily = FontFamily(Font(R.font.nokia_pure_text_rg)),
                        fontWeight = FontWeight(500),
                        color = Color(0xFF666666),
                    )
                )
            }
        }
    }
}
