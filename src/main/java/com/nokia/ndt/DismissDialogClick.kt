/*
 * Closes the dialog on dismiss by setting its visibility state false.
 */
package com.nokia.ndt

import androidx.compose.runtime.MutableState

internal class DismissDialogClick(
    private val showDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = false
    }
}
