/*
 * Draws the top bar's back-arrow button, which pops the navigation back stack through
 * NavIconBackClick. The arrow is visible only when appBarTitle is non-empty and not "No Internet
 * Connection". Otherwise the button is shrunk to zero size and made fully transparent while
 * staying enabled.
 */
package com.nokia.ndt

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlin.jvm.functions.Function2

@Composable
internal fun NavIconContent(
    appBarTitle: String,
    navController: NavHostController
) {
    run {
        // Example: a title of "" or "No Internet Connection" takes the else branch, so the main
        // screen and the offline state show no visible back arrow.
        IconButton(
            modifier = when {
                //Verify if current destination is not Main Screen
                appBarTitle.isNotEmpty() && appBarTitle != "No Internet Connection" -> Modifier.padding(
                    0.dp
                )
                else -> Modifier
                    .then(
                        Modifier
                            .size(0.dp)
                            .alpha(0f)
                            .padding(0.dp)
                    )
            },
            enabled = true,
            onClick = NavIconBackClick(navController)
        ) {
            // No content description is given, so accessibility services get no label for this
            // arrow.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}
