/*
 * Runs a QR-code scanning screen. It asks for camera permission, shows the back camera with a
 * barcode analyzer, and reads the scanned value as a JWT. From the JWT payload it builds a
 * connection configuration, with the username and password encrypted, and hands it to
 * MainViewModel before starting a connection. A second effect watches the view model's connection
 * and device-status flags and navigates to the success or connection-error route. Local state
 * links the parts: qrCodeResult carries the analyzer output into composition, isLoading stops the
 * camera once connecting, and showDialog reports expired or unreadable codes.
 */
package com.nokia.ndt.presentation.qrcode

import android.Manifest
import android.content.Context
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.mlkit.vision.barcode.common.Barcode
import com.melvaro.security.aes.EncrypterDecrypter
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.DeviceActivation
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.utils.ConnectivityHandler
import com.nokia.ndt.utils.JwtUtil
import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Status codes sent with UiEvent.SetupStatus just before navigating to the matching result route.
 */
const val ERROR_SCREEN = 0
const val SUCCESS_SCREEN: Int = 1
const val EULA_SCREEN: Int = -1

/**
 * Screen entry point; all connection state is read from and written to model through onEvent, and
 * navController is used only to leave for the success or error route.
 */
@Composable
fun QrCodeReaderScreen(
    navController: NavHostController,
    model: MainViewModel = viewModel()
) {
    // Becomes true once the view model reports connecting; it drives the spinner, the progress
    // text and the camera unbinding inside CameraPreview.
    var isLoading by remember { mutableStateOf(false) }
    var showDialog by remember { mutableStateOf(false) }
    // A single analysis thread kept across recompositions so the analyzer is not rebuilt on
    // another executor; it is shut down in onDispose below.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts false, so no preview is composed until the permission launcher returns a grant.
    var isCameraPermissionGranted by remember {
        mutableStateOf(false)
    }

    val requestCameraPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            isCameraPermissionGranted = isGranted
        }
    )

    // The Unit key runs this once per entry into composition. Leaving the screen while a
    // connection is still being made sends a disconnect event, so no attempt keeps running without
    // this screen.
    DisposableEffect(Unit) {
        requestCameraPermission.launch(Manifest.permission.CAMERA)
        onDispose {
            cameraExecutor.shutdown()
            if (model.uiState.value.isConnecting) model.onEvent(UiEvent.DisConnectButtonClicked)
        }
    }

    val coroutineScope = rememberCoroutineScope()
    // Keyed on whether the title is non-empty, so it reruns only when that flips. If a connection
    // already exists, the title and client button status are cleared again.
    LaunchedEffect(model.uiState.value.appBarTitle.isNotEmpty()) {
        coroutineScope.launch {
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.QrCodeReader.label))
            if (model.uiState.value.isConnected) {
                model.onEvent(UiEvent.AppBarTitle(""))
                model.onEvent(UiEvent.ClientButtonStatus(""))
            } else {
                model.onEvent(UiEvent.AppBarTitle(NdtNavItem.QrCodeReader.label))
            }
        }
    }

    val uiState = model.uiState.value
    // Reruns whenever loading, a connection flag, token presence or device status changes.
    // Restarting cancels a running instance, including its pending delay.
    LaunchedEffect(
        isLoading,
        uiState.isConnected,
        uiState.isConnecting,
        uiState.token.isNullOrEmpty(),
        uiState.deviceStatus.status, uiState.deviceStatus.inProgress
    ) {
        // Reads the live view model state rather than the uiState snapshot taken above, so it sees
        // values set during this composition.
        if (model.uiState.value.isConnecting) {
            isLoading = true          //   connecting
            return@LaunchedEffect
        }

        // Success needs a finished device activation with a positive status and an established
        // connection.
        if (!model.uiState.value.deviceStatus.inProgress && model.uiState.value.deviceStatus.status && model.uiState.value.isConnected) {
            model.onEvent(UiEvent.AppBarTitle(""))
            model.onEvent(UiEvent.SetupStatus(SUCCESS_SCREEN))
            navController.navigate(NdtNavItem.SUCCESS.screenRoute)
        } else if (!model.uiState.value.deviceStatus.inProgress && !model.uiState.value.deviceStatus.status && !model.uiState.value.isConnecting) {
            delay(2_000)
            model.onEvent(UiEvent.AppBarTitle(""))
            model.onEvent(UiEvent.SetupStatus(ERROR_SCREEN))
            navController.navigate(NdtNavItem.ConnectionError.screenRoute)
        }
    }

    // Last raw barcode text, written from the analyzer callback and consumed by the block at the
    // end of the outer Box.
    var qrCodeResult by remember { mutableStateOf("") }

    Box(modifier = Modifier.fillMaxSize()) {
        if (isCameraPermissionGranted) {
            // A barcode whose rawValue is null becomes an empty string, which the processing block
            // ignores.
            CameraPreview(
                context,
                lifecycleOwner,
                cameraExecutor,
                { qrCode ->
                    qrCodeResult = qrCode.rawValue ?: ""
                },
                isLoading
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.qr_code_location),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.80f)
                )

                Box(modifier = Modifier.fillMaxWidth()) {
                    if (isLoading)
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color = Color(0xBF005AFF)
                        )
                }

                Box(modifier = Modifier.fillMaxWidth()) {
                    if (isLoading)
                        // Progress text from the view model takes precedence over the fixed
                        // "Connecting" label.
                        Text(
                            text = if (uiState.qrcodeScannerProgressText.isNotEmpty())
                                uiState.qrcodeScannerProgressText
                            else if (uiState.isConnecting ||
                                isLoading
                            )
                                "Connecting" else "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            textAlign = TextAlign.Center
                        )
                }

            }
        }

        // Shown after an expired timestamp or any failure while parsing the scanned code.
        if (showDialog) {
            AlertDialog(
                onDismissRequest = {
                    showDialog = false
                },
                confirmButton = {
                    Button(
                        onClick = {
                            showDialog = false
                        },
                        colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                    ) {
                        Text(text = "OK")
                    }
                },
                title = { Text(text = "Alert", fontWeight = FontWeight.Bold) },
                text = { Text(text = "QR code has expired. Please try again...") }
            )
        }

        // Runs during composition each time a non-empty scan arrives.
        if (qrCodeResult.isNotEmpty()) {
            try {
                val jwtToken = qrCodeResult
                // Cleared before parsing, so each scanned value is handled once and a bad value is
                // not reprocessed on later recompositions.
                qrCodeResult = ""
                // JSONObject.getString and getLong throw when a key is absent, which sends a code
                // without username, password, serverUrl, timestamp, campusId, sliceId or
                // networkType to the catch block; only label is optional.
                val jwtPayload = JwtUtil.decodeJwt(jwtToken)
                val jsonObject = JSONObject(jwtPayload)
                val encrypterDecrypter = EncrypterDecrypter()
                // The credentials are passed on in their encrypted form; the raw values never
                // reach the view model.
                val userName = encrypterDecrypter.encrypt256(jsonObject.getString("username"), "<encryption-key>")
                val pin = encrypterDecrypter.encrypt256(jsonObject.getString("password"), "<encryption-key>")
                val server = jsonObject.getString("serverUrl")
                val extractedDomain = URI(server).host
                val fullUrl = "https://$extractedDomain:8443"
                val timestamp = jsonObject.getLong("timestamp")
                val campusId = jsonObject.getString("campusId")
                val sliceId = jsonObject.getString("sliceId")
                val networkType = jsonObject.getString("networkType")
                val label = if (jsonObject.has("label")) jsonObject.getString("label") else ""
                Timber.d("Connecting to server :%s", server)
                // A stale code dispatches nothing and shows the expiry dialog instead.
                if (isTimestampValid(timestamp)) {
                    model.onEvent(
                        UiEvent.ConfigurationChanged(
                            serverUrl = server,
                            username = userName,
                            password = pin,
                            timestamp = timestamp.toString(),
                            campusId = campusId,
                            sliceId = sliceId,
                            networkType = networkType,
                            token = jwtToken,
                            apiUrl = fullUrl,
                            friendlyName = label,
                        )
                    )
                    // When offline, the configuration is already stored, but no connection is
                    // started and only a toast is shown.
                    val networkHandler = ConnectivityHandler()
                    if (networkHandler.isConnected) {
                        // inProgress is set to true before connecting, so the status effect's
                        // error branch, which requires inProgress to be false, does not fire while
                        // the request is pending.
                        val deviceStatus: DeviceActivation =
                            DeviceActivation(status = false, inProgress = true)
                        model.onEvent(
                            UiEvent.DeviceStatus(deviceStatus = deviceStatus)
                        )
                        model.onEvent(UiEvent.ConnectButtonClicked)
                    } else {
                        Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show()
                    }
                } else {
                    isLoading = false
                    showDialog = true
                }
            } catch (e: Exception) {
                // Catches failures from JWT decoding, JSON access, URI parsing, encryption and
                // dispatch alike, with the same toast and dialog for each.
                Timber.d("Exception while connecting to server :%s", e.message)
                Toast.makeText(context, "Error scanning QR code", Toast.LENGTH_LONG).show()
                isLoading = false
                showDialog = true
            }
        }
    }
}

/**
 * Accepts a timestamp in milliseconds at most 60,000 ms in the past. Example: now 1,000,000 with
 * timestamp 950,000 gives 50,000, so it is valid; timestamp 930,000 gives 70,000, so it is not.
 * Exactly 60,000 passes, and a timestamp ahead of now gives a negative difference, which also
 * passes.
 */
fun isTimestampValid(timestamp: Long): Boolean {
    val currentTime = System.currentTimeMillis()
    val differenceInMillis = currentTime - timestamp
    // 60 seconds
    return differenceInMillis <= 60000
}

/**
 * Binds the back camera's preview and image analysis to lifecycleOwner and forwards every detected
 * barcode to onQrCodeScanned on cameraExecutor's thread.
 */
@Composable
private fun CameraPreview(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    cameraExecutor: ExecutorService,
    onQrCodeScanned: (Barcode) -> Unit,
    isLoading: Boolean
) {

    // Set by the AndroidView factory and read later by the provider listener to attach the preview
    // surface.
    var previewView: PreviewView? by remember {
        mutableStateOf(null)
    }

    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

    // The Unit key makes binding happen once per composition entry, not on every recomposition.
    DisposableEffect(Unit) {

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        // The listener runs on the main thread once the provider future completes.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView?.surfaceProvider)

            // The analyzer runs on cameraExecutor, so the callback updates Compose state from that
            // background thread.
            val imageAnalysis = ImageAnalysis.Builder().build()
            imageAnalysis.setAnalyzer(
                cameraExecutor,
                BarcodeAnalyzer(onQrCodeScanned)
            )

            try {
                // Clears any earlier use cases first, because bindToLifecycle adds to what is
                // already bound. The camera then starts and stops with the owner's lifecycle.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageAnalysis
                )
            } catch (exc: Exception) {
                // Binding failures are ignored
            }
        }, ContextCompat.getMainExecutor(context))

        // Releasing the bound use cases on dispose frees the camera when the screen leaves
        // composition.
        onDispose {
            val cameraProvider = cameraProviderFuture.get()
            cameraProvider.unbindAll()
        }
    }

    // While loading, every recomposition unbinds preview and analysis, so no further codes are
    // scanned during a connection attempt.
    if (isLoading)
        cameraProviderFuture.get().unbindAll()

    if (!isLoading) {
        // The view is created only while not loading; the blue background fills the area until
        // camera frames arrive.
        AndroidView(
            factory = { ctx ->
                PreviewView(ctx).apply {
                    previewView = this
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier
                .background(Color(0xFF005AFF))
                .fillMaxSize()
        )
    }
}
