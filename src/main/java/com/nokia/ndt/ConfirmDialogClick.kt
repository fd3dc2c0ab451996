/*
 * Closes the dialog on confirm by setting its shared visibility state false.
 */
package com.nokia.ndt

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class ConfirmDialogClick(
    private val showDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = false
    }
}
