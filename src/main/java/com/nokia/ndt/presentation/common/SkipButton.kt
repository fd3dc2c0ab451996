/*
 * Renders a right-aligned text button that starts a connection through the view model and shows a
 * small spinner while its own attempt runs. A local flag records that this button started the
 * attempt. An effect keyed on that flag and on the view model's connecting state sends a setup
 * status and navigates to the success or connection-error route. The effect also applies a
 * six-second timeout.
 */
package com.nokia.ndt.presentation.common

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.text.style.TextAlign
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

@Composable
fun SkipButton(navController: NavHostController,
               buttonText: String,context: Context, mainViewModel: MainViewModel) {
    val coroutineScope = rememberCoroutineScope()
    // This flag limits navigation to attempts started by this button, so view model state changes
    // from elsewhere never navigate from here.
    val isConnecting =  remember { mutableStateOf(false) }

    // The effect restarts when the flag or the view model's connecting state changes, and each
    // restart begins a fresh delay, so the timeout counts from the latest change.
    LaunchedEffect(isConnecting.value, mainViewModel.uiState.value.isConnecting) {
        coroutineScope.launch {
            if((isConnecting.value)&& (mainViewModel.uiState.value.isConnected)){
                mainViewModel.onEvent(UiEvent.SetupStatus(SUCCESS_SCREEN))
                navController.navigate(NdtNavItem.SUCCESS.screenRoute)
            }
            else if((isConnecting.value)&&(mainViewModel.uiState.value.isConnecting.not())){
                isConnecting.value = false
                mainViewModel.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
                navController.navigate(NdtNavItem.ConnectionError.screenRoute)
            }
        }
        // Connection timeout: give up if still connecting after the delay
        delay(6000L)
        if((isConnecting.value)&&(mainViewModel.uiState.value.isConnected)){
            mainViewModel.onEvent(UiEvent.SetupStatus(SUCCESS_SCREEN))
            navController.navigate(NdtNavItem.SUCCESS.screenRoute)
        }
        else if((isConnecting.value)&&(mainViewModel.uiState.value.isConnecting)){
            isConnecting.value = false
            mainViewModel.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
            mainViewModel.onEvent(UiEvent.DisConnectButtonClicked)
            navController.navigate(NdtNavItem.ConnectionError.screenRoute)
        }
    }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopEnd
    ) {
        // While the flag is set the text is replaced by the spinner, so no further taps reach the
        // click handler.
        if(isConnecting.value){
            CircularProgressIndicator(modifier = Modifier.size(24.dp),
                color = MaterialTheme.colors.primary, strokeWidth = 2.dp)
        }else{
            Text(
                text = buttonText,
                modifier = Modifier.clickable {
                    // A connect event is sent only when no attempt is active locally or in the
                    // view model, so repeated taps do not send duplicates.
                    if(isConnecting.value.not() &&
                        mainViewModel.uiState.value.isConnected.not() &&
                        mainViewModel.uiState.value.isConnecting.not()){
                        isConnecting.value =  true
                        mainViewModel.onEvent(UiEvent.ConnectButtonClicked)
                    }
                    // This check runs on every tap, whether or not a connect event was sent.
                    if (ConnectivityHandler().isConnected.not()){
                        Toast.makeText(context,"No internet connection", Toast.LENGTH_LONG).show()
                    }
                },
                color = MaterialTheme.colors.primary,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.subtitle1

            )

        }

    }
}
