/*
 * Draws a full-screen splash layout that stacks three equal-height bands. The top band is empty,
 * the middle band holds the launcher icon, and the bottom band holds the version line, with a
 * fixed gap below it.
 */
package com.nokia.ndt.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nokia.ndt.R

/**
 * Splash screen showing the app logo and the app version.
 */
@Composable
fun SplashScreen() {
    // The three weight(1f) children split equally whatever height is left after the unweighted
    // 64dp spacer is measured, so each band gets a third of that remainder.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Empty top part, keeps the logo in the middle third
        Column(
            modifier = Modifier
                .weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        }

        // The middle band centers the launcher icon both horizontally and vertically.
        Box(
            modifier = Modifier
                .weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_launcher),
                contentDescription = ""
            )
        }

        Column(
            modifier = Modifier
                .weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The version number is a literal appended to the resource label, so changing it means
            // editing this line.
            Text(
                text = stringResource(id = R.string.app_version) + ": 0.5.5",
                style = MaterialTheme.typography.h6,
                textAlign = TextAlign.Center,
            )
        }
        // The spacer lifts the version text 64dp above the screen's bottom edge.
        Spacer(Modifier.height(64.dp))
    }
}
