/*
 * Draws a configuration screen in Compose: a header with device identity text pinned at the top,
 * and a centred form for server URL, username and password. Every field shows the value held in
 * the view model's current uiState and sends each edit back through onEvent as a UiEvent, so the
 * screen keeps no text state of its own. The save button sends one ConfigurationChanged event
 * built from the current state. The connect button checks ConnectivityHandler first and shows a
 * toast instead of sending an event when there is no connection.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.App
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.UiEvent
import com.nokia.ndt.utils.ConnectivityHandler

/**
 * The context parameter is used only for the toast. The model defaults to viewModel(), which
 * returns the instance scoped to the nearest ViewModelStoreOwner, so other screens under the same
 * owner see the same state.
 */
@Composable
fun ConfigurationScreen(
    context: Context,
    model: MainViewModel = viewModel()
) {
    // Both button handlers capture this config, so they send the values read at the last
    // recomposition.
    val config = model.uiState.value
    // Used only by the keyboard actions, to move from field to field or to drop focus.
    val focusManager = LocalFocusManager.current

    // The Box and the Column below are both emitted straight into the caller's layout, so how they
    // overlap depends on that parent.
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) { // the top level box is full size
        // Aligned to the top centre of the full-size box, this keeps the header at the top however
        // tall the form is.
        Column(
            modifier = Modifier
                .wrapContentSize(Alignment.Center)
                .align(Alignment.TopCenter)
                .padding(10.dp)
        ) {
            Text(
                text = "2025.5.5.105",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                fontSize = 12.sp,
                color = Color.LightGray,
                textAlign = TextAlign.Center,
            )
            Text(
                text = Build.MODEL,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
            // The device ID is read through App.appContext() rather than the context parameter.
            Text(
                text = Settings.Secure.getString(
                    App.appContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                ),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

    Column( // centre of screen
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.Center)
    ) {
        // The two paddings stack. For example, padding(minPad, bottom).padding(bottom) gives each
        // field 20 + 5 = 25 dp on the sides and 5 + 5 = 10 dp above and below.
        val bottom = Dp(5f)
        val minPad = Dp(20f)
        Text(
            text = "Configuration",
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontWeight = FontWeight.Bold,
        )
        // The field shows only what the model holds, so it updates only after the ServerUrlChanged
        // event changes uiState.
        TextField(
            value = config.serverUrl,
            onValueChange = {
                model.onEvent(UiEvent.ServerUrlChanged(it))
            },
            label = { Text(text = "Server URL") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(minPad, bottom)
                .padding(bottom),
        )
        // Uses the same Uri keyboard as the URL field, and Next moves focus down to the password
        // field.
        TextField(
            value = config.username,
            onValueChange = {
                model.onEvent(UiEvent.UsernameChanged(it))
            },
            label = { Text(text = "Username") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }
            ),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(minPad, bottom)
                .padding(bottom),
        )
        // On Done, focus is cleared. The visual transformation masks only what is drawn, so the
        // model receives the plain text.
        TextField(
            value = config.password,
            onValueChange = {
                model.onEvent(UiEvent.PasswordChanged(it))
            },
            label = { Text(text = "Password") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(minPad, bottom)
                .padding(bottom),
        )
        // A status line whose text comes entirely from the model's connectionText.
        Text(
            text = config.connectionText,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // An empty bold line that serves only as a vertical gap the height of one 20 sp line.
        Text(
            text = "",
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
        // Besides the three edited fields, this event carries timestamp, campusId, sliceId,
        // networkType, token, apiUrl and friendlyName exactly as they sit in config, so saving
        // passes them back unchanged.
        Button(
            onClick = {
                model.onEvent(
                    UiEvent.ConfigurationChanged(
                        config.serverUrl, config.username, config.password,
                        config.timestamp,
                        config.campusId, config.sliceId, config.networkType, config.token,
                        config.apiUrl, config.friendlyName
                    )
                )
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
        ) {
            Text(text = "Save configuration")
        }
        // A new ConnectivityHandler is created on every click. When isConnected is true, the
        // connect event is sent and the early return skips the toast.
        Button(
            onClick = {
                val status = ConnectivityHandler().isConnected
                if (status) {
                    model.onEvent(UiEvent.ConnectButtonClicked)
                    return@Button
                }
                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
            },
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
        ) {
            // The label is taken from the model's clientButtonText rather than being fixed here.
            Text(text = config.clientButtonText)
        }
    }
}
