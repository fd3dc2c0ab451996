/*
 * Renders a scrollable privacy-policy screen and reports its route as the app bar title to the
 * shared view model. PrivacyContentScreen sends the title event from a launched effect, then
 * places PrivacyPolicyText as the only item of a lazy column inside a padded, themed column.
 * PrivacyPolicyText builds one annotated string of headed, styled paragraphs. Its closing link
 * carries a "URL" string annotation, and a clickable text looks up that annotation at the tapped
 * character offset and opens the address through the platform URI handler.
 */
package com.nokia.ndt.presentation.firstuser

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nokia.ndt.MainViewModel
import com.nokia.ndt.R
import com.nokia.ndt.UiEvent
import com.nokia.ndt.presentation.NdtNavItem
import kotlinx.coroutines.launch

/**
 * The default model comes from viewModel(), so it is the MainViewModel scoped to the current view
 * model store owner. Other screens that get it the same way share that instance, and this screen's
 * title event lands there.
 */
@Composable
fun PrivacyContentScreen(
    model: MainViewModel = viewModel()
) {

    val scope = rememberCoroutineScope()

    // The effect is keyed on whether the current title is non-empty, so it runs on first
    // composition and again only when that boolean flips, for example from an empty title to a set
    // one. A change between two non-empty titles does not rerun it.
    LaunchedEffect(key1 = model.uiState.value.appBarTitle.isNotEmpty(), block = {
        scope.launch {
            // The privacy nav item's route string is what gets sent as the app bar title.
            model.onEvent(UiEvent.AppBarTitle(NdtNavItem.PrivacyContent.screenRoute))
        }
    })

    Column(
        modifier = Modifier
            .background(MaterialTheme.colors.secondary)
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Wrapping the single item in a LazyColumn lets the long text scroll vertically, while the
        // outer Column only supplies the background, padding and full size.
        LazyColumn {
            item {
                PrivacyPolicyText()
            }
        }
    }


}

/**
 * Builds the whole policy as one annotated string, so styling, paragraph breaks and the tappable
 * link all live in a single text element that one click handler serves.
 */
@Composable
fun PrivacyPolicyText() {
    val uriHandler = LocalUriHandler.current
    // Both font families are rebuilt on each recomposition of this function. Bold is used for
    // headings and light for body text and the link.
    val nokiaBigFont = FontFamily(Font(R.font.nokia_pure_text_bd))
    val nokiaSmallFont = FontFamily(Font(R.font.nokia_pure_text_lt))

    // Each heading and body block is followed by two appended newlines, leaving one blank line
    // between blocks. All text except the link takes the theme's onSecondary color, which
    // contrasts with the secondary background set by the caller.
    val annotatedText = buildAnnotatedString {

        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSecondary,
                fontSize = 24.sp,
                fontFamily = nokiaBigFont
            )
        ) { append("Privacy Policy") }
        append("\n")
        append("\n")
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSecondary,
                fontSize = 16.sp,
                fontFamily = nokiaBigFont
            )
        ) { append("Who we are") }
        append("\n")
        append("\n")
        // Body paragraphs use 8 sp, a third of the 24 sp title and half the 16 sp section
        // headings.
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSecondary,
                fontSize = 8.sp,
                fontFamily = nokiaSmallFont
            )
        ) {
            append("Nokia is a global company that is made up of many legal entities.  Excluding those legal entities that have their own separate privacy notices, this privacy notice applies to all legal entities within the Nokia group of companies. ")
        }

        append("\n")
        append("\n")
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSecondary,
                fontSize = 16.sp,
                fontFamily = nokiaBigFont
            )
        ) { append("We care about your privacy") }

        append("\n")
        append("\n")
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSecondary,
                fontSize = 8.sp,
                fontFamily = nokiaSmallFont
            )
        ) {
            append("Nokia respects your privacy and we are committed to protecting it. For your understanding and reference, this privacy notice describes how we collect, use and disclose personal data.")

            append("\n")
            append("\n")
            append("Here you will find our privacy practices in connection with the websites we operate, the software applications we make available for use through computers and mobile devices, our social media pages, email messages we send to users of Nokia brand licensed products and services (such as Nokia branded phones and tablets) and offline business interactions with you.  Collectively, we refer to the websites, apps, social media pages, emails (including to users of Nokia brand licensed products and services), and offline business interactions as the “services.” ")
            append("\n")
            append("\n")
            append("This privacy notice does not apply to personal data collected and processed by Nokia brand licensed products and/or services (such as Nokia branded phones and tablets). These products and services are manufactured and sold by Nokia brand licensees (such as HMD Global Oy) as authorized third parties. Please consult the relevant licensee’s respective privacy notices regarding these products and services for information on how they use personal data. However, please note that Nokia may provide a service to communicate information about such products and services to you, and in connection with those activities, we may collect and process personal data from you as further clarified below.")
            append("\n")
            append("\n")
            append("You are not required to provide personal data to Nokia. Please keep in mind that if you choose not to provide your personal data to Nokia, we may not be able to provide you with either our products or services or all of their functionalities or to respond to queries you may have.")
            append("\n")
            append("\n")
            append("We may provide supplements to this notice providing additional and/or updated privacy information regarding our privacy practices that are specific to a product or service. Our products or services may contain links to other companies’ websites and services that have privacy notices of their own. Please access those notices to understand their privacy practices which are outside our responsibility.")
            append("\n")
            append("\n")
            append("For further information and supplemental privacy notices, please visit ")
            // The annotation starts at the current end of the text, so its range begins at the
            // first character of the link text below. Its item is the address opened on tap, which
            // onClick reads instead of the shown link text.
            pushStringAnnotation(
                tag = "URL",
                annotation = "https://www.nokia.com/notices/privacy/affiliates/"
            )
            // The link style (blue, underlined, 12 sp) nests inside the 8 sp body style, so its
            // size overrides the outer size for these characters only.
            withStyle(
                style = SpanStyle(
                    color = Color.Blue,
                    fontSize = 12.sp,
                    fontFamily = nokiaSmallFont,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append("https://www.nokia.com/notices/privacy")
            }
        }

        append("\n")
    }

    // The tapped offset is used as both start and end of the annotation query, so only a "URL"
    // annotation covering that exact character matches. Taps elsewhere return an empty list, and
    // firstOrNull turns them into a no-op; if several annotations match, the first one is opened.
    ClickableText(
        text = annotatedText,
        modifier = Modifier.padding(16.dp),
        onClick = { offset ->
            annotatedText.getStringAnnotations(
                tag = "URL",
                start = offset,
                end = offset
            ).firstOrNull()?.let { annotation ->
                uriHandler.openUri(annotation.item)
            }
        }
    )
}
