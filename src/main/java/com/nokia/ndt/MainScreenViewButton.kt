package com.nokia.ndt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button filled with the theme's primary colour; the click handler comes from
 * ConfirmDialogClick, built from the caller's dialog state.
 */
@Composable
fun MainScreenViewButton(showDialog: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    Button(
        onClick = ConfirmDialogClick(showDialog),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primary
        ),
        content = content
    )
}
