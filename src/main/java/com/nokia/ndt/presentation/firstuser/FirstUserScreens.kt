/*
 * Screens of the first run: a welcome page with the consent text, two onboarding pages, and the
 * EULA and supplemental privacy texts. The three paged screens share OnboardingPage, which stacks
 * a top slot holding the skip button above the page content in a padded column. The two legal
 * screens share LegalText, which sends their route as the app bar title and shows a title and a
 * body from string resources in a scrolling list. The buttons handle the moves between pages.
 */
package com.nokia.ndt.presentation.firstuser

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import com.nokia.ndt.presentation.common.PersonalizedButton
import com.nokia.ndt.presentation.common.SetupButton
import com.nokia.ndt.presentation.common.SkipButton

/**
 * Welcome page of a fresh install: the consent text with its links, then on to the onboarding
 * pages.
 */
@Composable
fun FirstUserScreen(model: MainViewModel = viewModel(), navController: NavHostController) {
    // LaunchedEffect keyed on Unit runs once when the screen enters composition, not on each
    // recomposition, and the empty title clears the bar.
    LaunchedEffect(Unit) { model.onEvent(UiEvent.AppBarTitle("")) }
    // This screen has no context parameter, so the skip button gets its context from LocalContext,
    // while the onboarding screens take theirs from the caller.
    OnboardingPage(top = { SkipButton(navController, stringResource(R.string.skip), LocalContext.current, model) }) {
        EulaPrivacyScreen(model, navController)
        PersonalizedButton(navController, stringResource(R.string.accept_continue))
    }
}

@Composable
fun OnboardOneScreen(navController: NavHostController, context: Context, model: MainViewModel = viewModel()) {
    OnboardingPage(top = { SkipButton(navController, stringResource(R.string.skip), context, model) }) {
        TestRunOnboard()
        PersonalizedButton(navController, stringResource(R.string.next))
    }
}

@Composable
fun OnboardTwoScreen(navController: NavHostController, context: Context, model: MainViewModel = viewModel()) {
    OnboardingPage(top = { SkipButton(navController, stringResource(R.string.skip), context, model) }) {
        DiagnosticOnboard()
        SetupButton(navController, stringResource(R.string.set_up), context, model, false)
    }
}

@Composable
fun EulaContentScreen(model: MainViewModel = viewModel()) {
    // The route string, not a display label, is what goes out as the app bar title.
    LegalText(model, NdtNavItem.EulaContent.screenRoute, R.string.eula, R.string.eula_text)
}

@Composable
fun SupplementalContentScreen(model: MainViewModel = viewModel()) {
    LegalText(model, NdtNavItem.SupplementalContent.screenRoute, R.string.Supplemental_Privacy, R.string.supplemental_text)
}

@Composable
private fun OnboardingPage(top: @Composable () -> Unit, content: @Composable () -> Unit) {
    // The background is applied before the padding, so the colour also fills the 24 dp margin.
    Column(
        modifier = Modifier
            .background(MaterialTheme.colors.secondary)
            .padding(24.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        top()
        content()
    }
}

@Composable
private fun LegalText(model: MainViewModel, route: String, title: Int, text: Int) {
    LaunchedEffect(Unit) { model.onEvent(UiEvent.AppBarTitle(route)) }
    // A single item holds both texts, so the whole legal text is composed at once and scrolls as
    // one block.
    LazyColumn(
        modifier = Modifier
            .background(MaterialTheme.colors.secondary)
            .padding(16.dp)
            .fillMaxSize()
    ) {
        item {
            Text(text = stringResource(title), color = MaterialTheme.colors.onSecondary, style = MaterialTheme.typography.h5)
            Text(text = stringResource(text), color = MaterialTheme.colors.onSecondary, style = MaterialTheme.typography.body1)
        }
    }
}
