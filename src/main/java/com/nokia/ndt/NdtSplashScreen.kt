/*
 * Shows a splash screen with the launcher icon centred on a dark navy background, and routes away
 * from it according to the view model's UI state. A launched effect reads the setup status and
 * navigates to the first-user, success or connection-error route. It re-runs whenever connection,
 * connecting, setup status or client-disable flags change, so routing follows state updates.
 */
package com.nokia.ndt

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.qrcode.ERROR_SCREEN
import com.nokia.ndt.presentation.qrcode.EULA_SCREEN
import com.nokia.ndt.presentation.qrcode.SUCCESS_SCREEN
import kotlinx.coroutines.delay
import timber.log.Timber

@Composable
fun NdtSplashScreen(context: Context, navController: NavHostController, model: MainViewModel = viewModel()) {
    // Changing any of these four keys cancels the running effect and starts a new one. For
    // example, if isConnecting flips during the 2-second wait, the pending delay is dropped and
    // the status is checked again.
    LaunchedEffect(
        model.uiState.value.isConnected,
        model.uiState.value.setupStatus,
        model.uiState.value.isConnecting,
        model.uiState.value.disableClientStatus
    ) {
        Timber.d("Splash screen :%s", model.uiState.value)
        // A setup status that matches none of the three branches navigates nowhere, so the splash
        // stays shown until a key changes.
        when (model.uiState.value.setupStatus) {
            // Setup status not known yet: wait, then fall back to the first user screen if still idle.
            EULA_SCREEN -> {
                delay(2000)
                // State is read again after the delay, so a connection that starts during the wait
                // stops this navigation.
                if (!model.uiState.value.isConnected && !model.uiState.value.isConnecting)
                    navController.navigate(NdtNavItem.FirstUser.screenRoute)
            }

            SUCCESS_SCREEN -> {
                // Both branches end on the success route; only the disabled-client case sends
                // ConnectButtonClicked first.
                if (model.uiState.value.disableClientStatus) {
                    model.onEvent(UiEvent.ConnectButtonClicked)
                    navController.navigate(NdtNavItem.SUCCESS.screenRoute)
                } else {
                    navController.navigate(NdtNavItem.SUCCESS.screenRoute)
                }
            }

            ERROR_SCREEN -> {
                navController.navigate(NdtNavItem.ConnectionError.screenRoute)
            }
        }
    }
    Column(
        modifier = Modifier
            .background(color = Color(0xff001135))
            .fillMaxSize()
            .padding(0.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xff001135))
        ) {
            // A null content description marks the icon as decorative for accessibility services.
            Image(
                painterResource(id = R.drawable.ic_launcher),
                contentDescription = null,
                modifier = Modifier
                    .size(96.dp)
                    .background(color = Color(0xff001135))
                    .align(Alignment.Center),
            )
        }
    }
}
