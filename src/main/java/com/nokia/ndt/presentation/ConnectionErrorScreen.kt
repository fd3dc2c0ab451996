/*
 * Renders a connection-error screen that tells the user a private network could not be reached and
 * offers ways to recover. ConnectionErrorScreen reads MainViewModel's uiState to choose between a
 * retry SetupButton when no token exists and a device-status message otherwise, and renders
 * QrCodeButton under either branch. Both the small-screen check and ConnectionMessage's text sizes
 * are driven by LocalConfiguration.screenWidthDp, with 360 dp as the narrow cutoff. QrCodeButton
 * sends a fixed series of UiEvents to the view model before navigating to the QR reader route.
 */
package com.nokia.ndt.presentation

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.presentation.common.SetupButton
import kotlinx.coroutines.launch

@Composable
fun ConnectionErrorScreen(
    navController: NavHostController,
    context: Context,
    model: MainViewModel = viewModel()
) {
    val configuration = LocalConfiguration.current
    // Screens narrower than 360 dp drop the explanatory ConnectionMessage block: a width of 320
    // gives true, while exactly 360 gives false and keeps the text.
    var smallScreen = false
    val screenWidthDp = configuration.screenWidthDp
    if (screenWidthDp < 360) {
        smallScreen = true
    }
    val scope = rememberCoroutineScope()
    val title = model.uiState.value.appBarTitle
    val appName = stringResource(id = R.string.app_name_desc)

    // Clears a foreign app bar title; restarts whenever the title becomes empty or non-empty
    LaunchedEffect(title.isNotEmpty()) {
        // The event is launched in the composition's scope rather than the effect's own coroutine,
        // so a key change cancelling the effect does not cancel an already launched title reset.
        scope.launch {
            // Only titles different from app_name_desc are cleared; QrCodeButton sets exactly that
            // string, so the title it sets survives this check.
            if (title != appName) model.onEvent(UiEvent.AppBarTitle(""))
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxSize() ) {
        // Space left after the 24 dp spacer is shared by weight among the image (2), message (4)
        // and button area (3); on a small screen the message column is absent, so the image and
        // button area split it 2:3.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .weight(2f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConnectionErrorImageScreen()
            }
            Spacer(modifier = Modifier.height(24.dp))
            if (!smallScreen) {
                Column(
                    modifier = Modifier
                        .weight(4f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    ConnectionMessage()
                }
            }
        Column(
            modifier = Modifier
                .weight(3f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp, 0.dp, 16.dp, 0.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null or empty token selects the retry SetupButton; with a token present, this
                // area shows either a status message or nothing.
                if (model.uiState.value.token.isNullOrEmpty()) {
                    SetupButton(
                        navController,
                        stringResource(id = R.string.try_again),
                        context,
                        model,
                        true
                    )
                } else if (!model.uiState.value.deviceStatus.status && !model.uiState.value.deviceStatus.inProgress) {
                    // The message appears only when status is false and no activation is in
                    // progress; a true status, an in-progress status, null details or an empty
                    // message all leave this space blank.
                    val result = model.uiState.value.deviceStatus.details?.message
                    if (!result.isNullOrEmpty()) {
                        Text(
                            text = model.uiState.value.deviceStatus.details?.message ?: "",
                            modifier = Modifier
                                .padding(16.dp)
                                .fillMaxWidth(), textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.body1
                        )
                    }
                }
                Spacer(modifier = Modifier.padding(8.dp))
                // Rendered after whichever branch ran, so scanning a QR code is offered both with
                // and without a token.
                QrCodeButton(
                    model = model,
                    navController,
                    buttonText = stringResource(id = R.string.connect_with_QR_code)
                )
            }
        }
        }
    }
}

@Composable
fun ConnectionErrorImageScreen() {

    Box(modifier = Modifier.fillMaxWidth()) {
    // The empty contentDescription marks the image as decorative; its height is bounded by the
    // weighted parent column, not by the image itself.
    Image(painter = painterResource(id = R.drawable.nonetwork), contentDescription = "", modifier = Modifier.fillMaxSize().align(Alignment.Center))
    }
}
@Composable
fun ConnectionMessage() {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    // Styles step down with width, for example 400 or 600 dp gives h5 with body1, 720 dp and above
    // gives h4 with 20 sp body text, and below 360 gives 12 sp and 10 sp; ConnectionErrorScreen
    // never calls this below 360 dp, so that branch is not reached from it.
    val titleStyle = when {
        screenWidthDp < 360 -> MaterialTheme.typography.h6.copy(fontSize = 12.sp)
        screenWidthDp < 480 -> MaterialTheme.typography.h5  // Low resolution
        screenWidthDp < 720 -> MaterialTheme.typography.h5  // Medium resolution
        else -> MaterialTheme.typography.h4  // High resolution
    }
    val messageStyle = when {
        screenWidthDp < 360 -> MaterialTheme.typography.body2.copy(fontSize = 10.sp)
        screenWidthDp < 480 -> MaterialTheme.typography.body1  // Low resolution
        screenWidthDp < 720 -> MaterialTheme.typography.body1  // Medium resolution
        else -> MaterialTheme.typography.body2.copy(fontSize = 20.sp)   // High resolution
    }
    Column(modifier = Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.error_private_network),
            color = MaterialTheme.colors.onSecondary,
            style = titleStyle
        )
        Spacer(modifier = Modifier.padding(8.dp))
        Text(
            text = stringResource(R.string.error_private_network_text),
            textAlign = TextAlign.Center,
            style = messageStyle
        )
        Spacer(modifier = Modifier.padding(8.dp))
        Text(
            text = stringResource(R.string.cloud_user_private_network),
            textAlign = TextAlign.Center,
            style = messageStyle
        )
    }
}

@Composable
fun QrCodeButton(
    model: MainViewModel = viewModel(),
    navController: NavHostController,
    buttonText: String) {
    val appName = stringResource(id = R.string.app_name_desc)
    // The button is disabled while a connection attempt is running, which blocks a second scan
    // from starting mid-connect.
    val isEnabledButton = !model.uiState.value.isConnecting
    val customShape = RoundedCornerShape(20.dp) // Adjust the corner radius as needed
    val customColors = ButtonDefaults.buttonColors(
        backgroundColor = Color(0xFFE4F0FF),
        contentColor = MaterialTheme.colors.primary
    )
    // Events fire in order before navigating: marking the device in progress hides
    // ConnectionErrorScreen's status message, the app bar title is set to appName so the screen's
    // reset effect leaves it alone, the scanner progress text is cleared, and the disconnect event
    // is sent.
    Button(
        onClick = {
            model.onEvent(UiEvent.DeviceStatus(DeviceActivation(status = false, inProgress = true)))
            model.onEvent(UiEvent.AppBarTitle(appName))
            model.onEvent(UiEvent.QRcodeScannerProgressText(""))
            model.onEvent(UiEvent.DisConnectButtonClicked)
            navController.navigate(route = NdtNavItem.QrCodeReader.screenRoute)
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp),
        enabled = isEnabledButton,
        shape=customShape,
        colors = customColors
    ) {
        // The tint repeats the primary colour used as contentColor, so the icon matches the label
        // on the light blue background.
        Icon(
            painter = painterResource(id = R.drawable.qr_code),
            contentDescription = "qrcode",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colors.primary
        )
        Spacer(modifier = Modifier.padding(8.dp))
        Text(
            buttonText
        )


    }

}
