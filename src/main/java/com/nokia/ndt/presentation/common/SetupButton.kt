/*
 * Shows a connect button with a small progress spinner above it, and follows the connection
 * attempt that the button starts. A tap sets a local connecting flag and sends a connect event to
 * MainViewModel. A LaunchedEffect keyed on that flag and on the view model's connecting state then
 * reacts to the outcome. On success it navigates to the success screen. On failure it either
 * navigates to the error screen or, when tryAgain is true, only sends a disconnect event. Ten
 * seconds after each restart, the effect checks once more and treats a view model that is still
 * connecting as a failure.
 */
package com.nokia.ndt.presentation.common

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.qrcode.ERROR_SCREEN
import com.nokia.ndt.presentation.qrcode.SUCCESS_SCREEN
import com.nokia.ndt.utils.ConnectivityHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun SetupButton(
    navController: NavHostController,
    buttonText: String,
    context: Context,
    mainViewModel: MainViewModel,
    tryAgain: Boolean
) {
    // This scope belongs to the composition, so coroutines launched from the effect are cancelled
    // when SetupButton leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // The flag is set only by this button's own tap, and every branch of the effect requires it,
    // so connects started elsewhere never trigger navigation from here.
    val isConnecting = remember { mutableStateOf(false) }
    // The effect restarts whenever either key changes, which also cancels the pending ten-second
    // wait of the previous run. isConnected is not a key, so a success is seen only through a
    // change of the connecting flag or through the delayed check.
    LaunchedEffect(isConnecting.value, mainViewModel.uiState.value.isConnecting) {
        Timber.d("isConnecting.value %s",isConnecting.value)
        Timber.d("mainViewModel.uiState.value.isConnecting %s", mainViewModel.uiState.value.isConnecting)
        coroutineScope.launch {
            when {
                // The local flag stays true on success, so the spinner keeps showing and the
                // button stays disabled until the navigation takes effect.
                isConnecting.value && mainViewModel.uiState.value.isConnected -> {
                    mainViewModel.onEvent(UiEvent.SetupStatus(SUCCESS_SCREEN))
                    navController.navigate(NdtNavItem.SUCCESS.screenRoute)
                }
                // The view model has stopped connecting but is not connected, so the attempt
                // failed. Clearing the flag re-enables the button and restarts the effect, and in
                // that new run no branch matches because the flag is false.
                isConnecting.value && !mainViewModel.uiState.value.isConnecting  && !mainViewModel.uiState.value.isConnected -> {
                    isConnecting.value = false
                    if (!tryAgain) {
                        Timber.d("tryAgain.. %s", tryAgain)
                        mainViewModel.onEvent(UiEvent.QRcodeScannerProgressText(""))
                        mainViewModel.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
                        navController.navigate(NdtNavItem.ConnectionError.screenRoute)
                    } else {
                        Timber.d("tryAgain.... %s", tryAgain)
                        mainViewModel.onEvent(UiEvent.QRcodeScannerProgressText(""))
                        mainViewModel.onEvent(UiEvent.DisConnectButtonClicked)
                    }
                }
            }
        }
        // Re-check the state once the connection attempt has had time to finish
        delay(10000)
        Timber.d("Reattempting %s", isConnecting.value )
        Timber.d("Reattempting.. %s", mainViewModel.uiState.value.isConnecting)
        Timber.d("Reattempting... %s", mainViewModel.uiState.value.isConnected)
        // For example, if the view model is still connecting ten seconds after the last key
        // change, the branch below reports a failure. Unlike the immediate failure branch above,
        // its no-retry path also sends a disconnect before navigating.
        when {
            isConnecting.value && mainViewModel.uiState.value.isConnected -> {
                mainViewModel.onEvent(UiEvent.SetupStatus(SUCCESS_SCREEN))
                navController.navigate(NdtNavItem.SUCCESS.screenRoute)
            }
            isConnecting.value && mainViewModel.uiState.value.isConnecting -> {
                isConnecting.value = false
                if (!tryAgain){
                    mainViewModel.onEvent(UiEvent.QRcodeScannerProgressText(""))
                    mainViewModel.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
                    mainViewModel.onEvent(UiEvent.DisConnectButtonClicked)
                    navController.navigate(NdtNavItem.ConnectionError.screenRoute)
                }
                else{
                    mainViewModel.onEvent(UiEvent.QRcodeScannerProgressText(""))
                    mainViewModel.onEvent(UiEvent.DisConnectButtonClicked)
                }
            }
        }
    }
    Column {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner and the spacer are the same 24 dp size, so the button does not shift
            // when the spinner appears.
            if (isConnecting.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colors.primary,
                    strokeWidth = 2.dp
                )
            } else {
                Spacer(modifier = Modifier.size(24.dp))
            }
        }
        Button(
            onClick = {
                if (!isConnecting.value && !mainViewModel.uiState.value.isConnected && !mainViewModel.uiState.value.isConnecting) {
                    // The guard above sends at most one connect event per attempt. The internet
                    // check that follows runs on every tap, so the toast can appear even when a
                    // connect event was just sent.
                    isConnecting.value = true
                    mainViewModel.onEvent(UiEvent.ConnectButtonClicked)
                }
                if (!ConnectivityHandler().isConnected)
                    Toast.makeText(
                        context,
                        "No internet connection",
                        Toast.LENGTH_LONG
                    ).show()
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(43.dp),
            enabled = !isConnecting.value,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.secondary
            )
        ) {
            Text(text = buttonText, color = Color.White)
        }
    }
}
