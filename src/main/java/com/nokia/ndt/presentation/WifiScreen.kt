/*
 * Builds the Wi-Fi screen in Jetpack Compose from the state and flows of a shared MainViewModel.
 * WifiScreen reads one snapshot of the UI state and runs two effects that tidy the app bar title
 * and move the client button status through a reconnect message. It then collects the current
 * wireless reading and passes it, with the state flags, to list item builders. WifiCard,
 * RouterStatus and WifiStatus turn a link quality score into icons and labels using the same five
 * bands. WiFiGraphData and WiFiGraphs draw rate and wireless history cards only once their flows
 * have delivered data.
 */
package com.nokia.ndt.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import co.yml.charts.common.extensions.isNotNull
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.data.NdtKpiWireless
import com.nokia.ndt.presentation.charts.RateGraphCard
import kotlinx.coroutines.delay
import unnamed.WiFiGraphCard

/**
 * Without an argument, viewModel() returns the view model scoped to the current owner, so every
 * composable here that uses the default shares one MainViewModel instance.
 */
@Composable
fun WifiScreen(
    model: MainViewModel = viewModel()
) {

    val isInDarkTheme = isSystemInDarkTheme()
    // The flags below all come from this one snapshot, so they agree with each other within a
    // single composition.
    val uiState = model.uiState.value

    val isConnected = uiState.isConnected
    val centralButtonStatus = uiState.clientButtonStatus
    val appBarTitle = uiState.appBarTitle
    val isWiFiConnected = uiState.isWiFiConnected
    val appName = stringResource(id = R.string.app_name_desc)

    // The key is whether the title is empty, not the title text, so the effect reruns only when
    // the title switches between empty and non-empty. Inside, any non-empty title other than the
    // app name or "No Internet Connection" is cleared to "".
    val shouldAnimate = appBarTitle.isNotEmpty()
    LaunchedEffect(key1 = shouldAnimate) {
        if (appBarTitle.isNotEmpty()) {
            if (appBarTitle != appName && appBarTitle != "No Internet Connection")
                model.onEvent(UiEvent.AppBarTitle(""))
        }
    }

    // This is a two-step sequence. When connected, "Trying to reconnect" becomes "We are back
    // online". Because the status is a key, that change restarts the effect, which waits 1000 ms
    // and then clears the status. If either key changes during the delay, the coroutine is
    // cancelled and the status is not cleared.
    LaunchedEffect(key1 = isConnected, key2 = centralButtonStatus) {
        if (isConnected && centralButtonStatus == "Trying to reconnect") {
            model.onEvent(UiEvent.ClientButtonStatus("We are back online"))
        } else if (isConnected && centralButtonStatus == "We are back online") {
            delay(1000)
            model.onEvent(UiEvent.ClientButtonStatus(""))
        }
    }

    // remember(model) keeps one flow instance across recompositions; a new instance each time
    // would make collectAsState restart collection on every recomposition.
    val wirelessAPI = remember(model) { model.wirelessInfo() }
    val wireless = wirelessAPI.collectAsState(initial = null)
    // Before the first emission, or when an emission carries no wirelessInfo, a default
    // NdtKpiWireless is used, so nothing below has to handle null.
    val wirelessInfo = wireless.value?.wirelessInfo ?: NdtKpiWireless()

    HandleBackPress()
    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.secondary)
            .padding(16.dp),
    ) {
        // The items always appear in this fixed order, and each builder gets values already read
        // from the same snapshot plus the model.
        item(content = WifiScreenStatusItem(appBarTitle, model))
        item(content = WifiScreenCardItem(isWiFiConnected, appBarTitle, model))
        item(content = WifiScreenGraphItem(isWiFiConnected, wirelessInfo, isConnected, appBarTitle, model))
        item(content = WifiScreenEmptyItem(isWiFiConnected, uiState, isInDarkTheme))
    }
}

/**
 * Reads the view model state and wireless flow itself instead of taking parameters, so it can be
 * placed under any composable that shares the same view model owner.
 */
@Composable
fun WifiCard(model: MainViewModel = viewModel()) {

    val isInDarkTheme = isSystemInDarkTheme()
    val uiState = model.uiState.value

    val clientButtonStatus = uiState.clientButtonStatus
    val isWiFiConnected = uiState.isWiFiConnected
    val appbarTitle = uiState.appBarTitle

    val wirelessAPI = remember(model) { model.wirelessInfo() }
    val wireless = wirelessAPI.collectAsState(initial = null)
    val wirelessInfo = wireless.value?.wirelessInfo ?: NdtKpiWireless()

    // The card is hidden only when all four conditions hold: a non-empty status, the exact title
    // "No Internet Connection", wireless enabled and Wi-Fi connected. For example, the status
    // "Trying to reconnect" with that title while Wi-Fi is up hides the card; if any one condition
    // is false, the card is shown.
    if (!(clientButtonStatus.isNotEmpty() && appbarTitle == "No Internet Connection" && wirelessInfo.enabled && isWiFiConnected)) {
        // The border and card background colors are chosen from the system dark theme setting read
        // at the top.
        Card(
            modifier = Modifier
                .border(
                    1.dp,
                    shape = RoundedCornerShape(8.dp),
                    color = if (isInDarkTheme) Color(0xFF616770) else Color(0x0D000000)
                )
                .background(
                    if (isInDarkTheme) Color(0xFFFFFFFF) else Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(8.dp)
                )
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = if (isInDarkTheme) Color(0xFF2B3441) else MaterialTheme.colors.secondary,
            elevation = 4.dp,
        ) {
            Column(
                modifier = Modifier
                    .padding(32.dp)
                    .fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    RouterStatus(wirelessInfo)
                    Spacer(modifier = Modifier.height(8.dp))
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Quote characters are removed from the SSID, so a value stored as
                            // "\"Home\"" is shown as Home.
                            Text(
                                wirelessInfo.ssid.replace("\"", ""),
                                style = MaterialTheme.typography.subtitle1,
                                fontWeight = FontWeight(500)
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            WifiStatus(wirelessInfo)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(32.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each row puts a string-resource label on the left and the value on the right
                    // using SpaceBetween. The 1 dp tinted spacers between rows act as dividers.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(id = R.string.Mode), style = MaterialTheme.typography.body1)
                        Text(wirelessInfo.mode.toString(), style = MaterialTheme.typography.body2)
                    }

                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0x1F000000))
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(id = R.string.RSSI), style = MaterialTheme.typography.body1)
                        Text(
                            wirelessInfo.clientRssi.toString(),
                            style = MaterialTheme.typography.body2
                        )
                    }

                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0x1F000000))
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(id = R.string.BSSID), style = MaterialTheme.typography.body1)
                        Text(wirelessInfo.bssid, style = MaterialTheme.typography.body2)
                    }

                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0x1F000000))
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(id = R.string.Frequency), style = MaterialTheme.typography.body1)
                        Text(
                            wirelessInfo.frequency.toString(),
                            style = MaterialTheme.typography.body2
                        )
                    }
                }
            }
        }
    }
}


/**
 * Picks a router drawable by link quality band. The range -1..0 and any value outside -1..100 both
 * map to router_off.
 */
@Composable
fun RouterStatus(ndtKpiWireless: NdtKpiWireless) {
    // isVisible starts true and is set to false after 5000 ms. Because the effect is keyed on
    // isVisible, that change restarts it once; the second run sets the same value, so no further
    // restart follows.
    var isVisible by remember { mutableStateOf(true) }
    LaunchedEffect(isVisible) {
        delay(5000)
        isVisible = false
    }

    val linkQuality = ndtKpiWireless.clientLinkQuality

    // For example, a quality of 60 falls in 51..75 and selects router_good, while 101 or -5 reach
    // the else branch and select router_off.
    val routerIcon = when {
        linkQuality in -1..0 -> R.drawable.router_off
        linkQuality in 1..25 -> R.drawable.router_poor
        linkQuality in 26..50 -> R.drawable.router_fair
        linkQuality in 51..75 -> R.drawable.router_good
        linkQuality in 76..100 -> R.drawable.router_excellent
        else -> R.drawable.router_off
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Box stacks the score text on top of the icon, centered.
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(id = routerIcon),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )

            // Taken together, these checks draw the score only when the quality is nonzero. A
            // value of 0 never shows text, and any other value, such as -1 or 120, is printed over
            // the icon.
            if (!((linkQuality == 0) && isVisible)
                && ndtKpiWireless.isNotNull()
                && ndtKpiWireless.clientLinkQuality.isNotNull()
            ) {
                if (!(linkQuality == 0)) {
                    Text(
                        ndtKpiWireless.clientLinkQuality.toString(),
                        modifier = Modifier.align(Alignment.Center),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}


/**
 * Uses the same bands as RouterStatus to choose a themed 24 dp icon and a quality label.
 */
@Composable
fun WifiStatus(ndtKpiWireless: NdtKpiWireless) {
    val isInDarkTheme = isSystemInDarkTheme()

    val linkQuality = ndtKpiWireless.clientLinkQuality

    val wifiIcon = when {
        linkQuality in -1..0 -> {
            if (isInDarkTheme) R.drawable.wifi_disconnected_dark
            else R.drawable.wifi_disconnected_dark
        }

        linkQuality in 1..25 -> {
            if (isInDarkTheme) R.drawable.wifi_poor_dark
            else R.drawable.wifi_poor
        }

        linkQuality in 26..50 -> {
            if (isInDarkTheme) R.drawable.wifi_fair_dark
            else R.drawable.wifi_fair
        }

        linkQuality in 51..75 -> {
            if (isInDarkTheme) R.drawable.wifi_good_dark
            else R.drawable.wifi_good
        }

        linkQuality in 76..100 -> {
            if (isInDarkTheme) R.drawable.wifi_excellent_dark
            else R.drawable.wifi_excellent
        }

        else -> {
            if (isInDarkTheme) R.drawable.wifi_disconnected_dark
            else R.drawable.wifi_disconnected_dark
        }
    }

    // The label is the quality word resource followed by the score out of 100; for example, 42
    // gives the Fair string plus "(42/100)". Scores of -1..0 or outside that range give an empty
    // string, but the Text and its padding are still laid out.
    val wiFiQualityLabel = when {
        linkQuality in -1..0 -> ""
        linkQuality in 1..25 -> stringResource(id = R.string.Poor) + "(${ndtKpiWireless.clientLinkQuality}/100)"
        linkQuality in 26..50 -> stringResource(id = R.string.Fair) + "(${ndtKpiWireless.clientLinkQuality}/100)"
        linkQuality in 51..75 -> stringResource(id = R.string.Good) + "(${ndtKpiWireless.clientLinkQuality}/100)"
        linkQuality in 76..100 -> stringResource(id = R.string.Excellent) + "(${ndtKpiWireless.clientLinkQuality}/100)"
        else -> ""
    }

    // The icon and the label are emitted as siblings, so their arrangement depends on the caller;
    // WifiCard places them in a Row with CenterVertically.
    Image(
        painter = painterResource(id = wifiIcon),
        contentDescription = "",
        modifier = Modifier
            .width(24.dp)
            .height(24.dp)
    )

    Box() {
        Text(
            wiFiQualityLabel,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.body1
        )
    }
}

@Composable
fun WiFiGraphData(model: MainViewModel = viewModel()) {

    val isInDarkTheme = isSystemInDarkTheme()

    val rateAPI = remember(model) { model.rateInfo() }
    val rate = rateAPI.collectAsState(null)
    // rateInfo is the first entry of the latest rate list. It is null before the first emission or
    // when that list is empty.
    val rateInfo = if (rate.value != null) {
        rate.value?.rate?.firstOrNull()
    } else null

    val rateHistoryAPI = remember(model) { model.rateInfoHistory() }
    val rateHistory = rateHistoryAPI.collectAsState(initial = emptyList())


    // Nothing is drawn unless there is a current rate, the history has at least one entry, and the
    // interface name contains "wlan". For example, "wlan0" passes and "eth0" renders nothing.
    if (rateInfo != null && rateHistory.value != null && rateHistory.value.isNotEmpty()) {
        if (rateInfo.InterfaceName.contains("wlan")) {
            Column() {
                Spacer(modifier = Modifier.height(16.dp))
                RateGraphCard(rateInfo, rateHistory.value!!, "Kbps", isInDarkTheme)
                Spacer(modifier = Modifier.height(16.dp))
                WiFiGraphs(model, isInDarkTheme)
                Spacer(modifier = Modifier.height(64.dp))
            }
        }
    }
}

/**
 * Collects its own current wireless reading and history flows. It draws two cards from the same
 * history list: one labelled with the current RSSI and "dB", and one with link quality and an
 * empty unit.
 */
@Composable
fun WiFiGraphs(model: MainViewModel = viewModel(), isDarkTheme: Boolean) {
    val wirelessAPI = remember(model) { model.wirelessInfo() }
    val wireless = wirelessAPI.collectAsState(initial = null)

    val wirelessHistoryAPI = remember(model) { model.wifiInfoHistory() }
    val wirelessHistory = wirelessHistoryAPI.collectAsState(initial = emptyList())

    // The history starts as an empty list, so nothing is drawn until at least one history entry
    // and a current wireless reading have both arrived.
    if (wirelessHistory?.value != null) {
        if (wirelessHistory.value!!.isNotEmpty() && wireless.value != null) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // If wirelessInfo is null, rssi is null and toString() passes the text "null" to
                // the card; the same applies to linkQuality below.
                val rssi = wireless.value?.wirelessInfo?.clientRssi
                WiFiGraphCard(rssi.toString(), wirelessHistory.value!!, "RSSI", "dB", isDarkTheme)

                val linkQuality = wireless.value?.wirelessInfo?.clientLinkQuality
                WiFiGraphCard(
                    linkQuality.toString(),
                    wirelessHistory.value!!,
                    "Link quality",
                    "",
                    isDarkTheme
                )
            }
        }
    }
}


/**
 * Returns true only when both the receiver and status are true; for example,
 * true.isDeviceActivated(false) returns false. Being internal, it is visible only inside this
 * module.
 */
internal fun Boolean.isDeviceActivated(status: Boolean): Boolean {
    return this && status
}
