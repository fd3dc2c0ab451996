/*
 * Shows the fall-detected screen, driven by the view model's deviceFallen state: its date sets
 * whether a 15-second countdown runs, generated sets whether the countdown value and the
 * send-event button appear, and sending picks which service call the confirm button makes. Button
 * clicks launch FallDetectionService calls on an IO-dispatcher scope. The file also has a helper
 * that stops and releases a MediaPlayer, and two Row-scoped label slots.
 */
package com.nokia.ndt.presentation.detections

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.service.FallDetectionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun DeviceFallenScreen(
    model: MainViewModel = viewModel(),
) {
    // Coroutines launched from the button handlers run on the IO dispatcher, so the service calls
    // stay off the main thread.
    val scope = CoroutineScope(Dispatchers.IO)
    val context = LocalContext.current

    // The date is compared with System.currentTimeMillis below, so it is treated as an epoch
    // timestamp in milliseconds.
    val date = model.uiState.value.deviceFallen.date
    // remember keeps the countdown value across recompositions, and the effect below drives its
    // changes.
    val timeout = remember {
        mutableIntStateOf(15)
    }

    // the countdown only runs for a fall reported within the last 15 seconds
    val alive = System.currentTimeMillis() - date <= 15000

    // Keyed on alive, so the effect restarts only when alive flips. A fall 5000 ms old counts 15
    // down to 0 over about 15 seconds. A fall 20000 ms old sets the value to 0 at once.
    LaunchedEffect(alive) {
        if (!alive) {
            timeout.intValue = 0
            return@LaunchedEffect
        }

        // Each restart begins from a full 15 rather than from the seconds actually left since the
        // fall.
        timeout.intValue = 15

        // Runs 15 one-second steps and stops at 0, so the value never goes negative.
        while (timeout.intValue > 0) {
            delay(1000)
            timeout.intValue -= 1
        }
    }

    LaunchedEffect(Unit) {
        delay(15000)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.fall_has_been_detected),
                style = MaterialTheme.typography.h6,
            )
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .background(Color.Gray, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Shows the literal "0" once the countdown has ended or when the fall was not
                // generated, even if the counter is still above zero.
                Text(
                    text = if (timeout.intValue > 0 && model.uiState.value.deviceFallen.generated) timeout.intValue.toString() else "0",
                    style = MaterialTheme.typography.h1
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The send-event button exists only for a generated fall. The confirm button below
                // is always shown.
                if (model.uiState.value.deviceFallen.generated) {
                    Button(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(43.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(
                            contentColor = MaterialTheme.colors.secondary,
                            backgroundColor = Color.Red
                        ),
                        onClick = {
                            scope.launch {
                                FallDetectionService().sendEventResult()
                            }
                        },
                        content = {
                            Text(
                                text = stringResource(R.string.send_event),
                                style = MaterialTheme.typography.body2,
                            )
                        }
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(43.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        contentColor = MaterialTheme.colors.secondary,
                        backgroundColor = MaterialTheme.colors.primary
                    ),
                    onClick = {
                        scope.launch {
                            // The sending flag is read when the click runs, not when the button
                            // was composed. Each branch creates a new FallDetectionService
                            // instance.
                            if (model.uiState.value.deviceFallen.sending) {
                                FallDetectionService().clearFallDetected()
                            } else {
                                FallDetectionService().deleteFallDetected()
                            }
                        }
                    },
                    content = {
                        Text(
                            text = stringResource(R.string.confirm),
                            style = MaterialTheme.typography.body2,
                        )
                    }
                )
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
        }
    }
}


/**
 * A null player does nothing. Stop is called only while the player is playing, and release is
 * called in both cases. IllegalStateException is matched first, and any other exception is logged
 * via Timber and swallowed.
 */
private fun stopMediaPlayer(mediaPlayer: MediaPlayer?) {
    mediaPlayer?.let { player ->
        try {
            if (player.isPlaying) {
                player.stop()
            }
            player.release()
        } catch (e: IllegalStateException) {
            Timber.d("Media player stop exception: ${e.message}")
        } catch (e: Exception) {
            Timber.d("General media player exception: ${e.message}")
        }
    }
}

/**
 * Typed as a RowScope composable lambda, so it can be passed as Row-scoped content, such as a
 * Button's. It shows the need-help string in white.
 */
internal val ButtonLeftSlot: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.need_help),
        color = Color.White
    )
}

/**
 * Same shape as the left slot, showing the I-am-OK string in white.
 */
internal val ButtonRightSlot: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.iam_ok),
        color = Color.White
    )
}
