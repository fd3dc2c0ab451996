package com.nokia.ndt.presentation.detections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.nokia.ndt.R

/**
 * Typed as a RowScope lambda so it can be passed straight in as a button's content slot. The label
 * is always white.
 */
internal val ButtonLeftSlot: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.need_help),
        color = Color.White
    )
}

internal val ButtonRightSlot: @Composable (RowScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.iam_ok),
        color = Color.White
    )
}
