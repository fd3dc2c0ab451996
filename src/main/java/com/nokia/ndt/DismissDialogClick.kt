package com.nokia.ndt

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class DismissDialogClick(
    private val showDialog: Ref.ObjectRef<MutableState<Boolean>>
) : Function0<Unit> {
    /**
     * Clears the shared dialog flag, so every reader of that state hides the dialog.
     */
    override fun invoke() {
        showDialog.element.value = false
    }
}
