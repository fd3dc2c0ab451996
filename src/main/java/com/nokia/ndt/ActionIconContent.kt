/*
 * Draws an invisible, disabled back-arrow button inside the top bar row so that it takes up space.
 * That keeps the title beside it aligned as if a navigation icon were there. The button carries an
 * ActionBackClick handler tied to the same nav controller used elsewhere in the bar.
 */
package com.nokia.ndt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import kotlin.jvm.functions.Function3

@Composable
internal fun RowScope.ActionIconContent(
    navController: NavHostController
) {
    // The width is 72dp minus 4dp, so 68dp in total. Alpha 0 hides the button while it still takes
    // that space in the row.
    run {
        //Add invisible IconButton as a placeholder to align the Title
        IconButton(
            modifier = Modifier.then(
                Modifier
                    .width(72.dp - 4.dp)
                    .alpha(0f)
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    )
            ),
            enabled = false,
            onClick = ActionBackClick(navController)
        ) {
            // A white arrow with no content description; it is never seen because the parent is
            // fully transparent.
            Icon(
                //Add back icon
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}
