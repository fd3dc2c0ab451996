/*
 * Shows a full-width card holding the paused-data image and turns a tap on that image into a
 * reconnect request sent to the view model. The card itself has no other content or controls, so
 * the image is the only tap target.
 */
package com.nokia.ndt.presentation.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent

/**
 * The model parameter defaults to the view model from the nearest owner, so callers on the same
 * screen share its state unless they pass their own.
 */
@Composable
fun PausedData(
    model: MainViewModel = viewModel()
) {
    // The card's shape uses a 12dp radius while its border and background modifiers use 8dp, so
    // the outline and fill corners do not match the card's clip.
    Card(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = Color(0x0D000000),
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(8.dp)
            )
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = 4.dp
    ) {
        Image(
            painter = painterResource(id = R.drawable.data_use_paused),
            contentDescription = "Data-pause",
            modifier = Modifier
                .border(
                    width = 1.dp,
                    color = Color(0x0D000000),
                    shape = RoundedCornerShape(8.dp)
                )
                .background(
                    color = Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(8.dp)
                )
                .fillMaxWidth()
                .clickable {
                    // Each tap sends two events in this order: first the status text, then the
                    // connect request.
                    model.onEvent(UiEvent.ClientButtonStatus("Trying to reconnect"))
                    model.onEvent(UiEvent.ConnectButtonClicked)
                }

        )
    }
}
