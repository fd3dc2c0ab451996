/*
 * Compose disposable effect result whose dispose step performs no cleanup.
 */
package com.nokia.ndt.presentation.test

import androidx.compose.runtime.DisposableEffectResult

class SpeedIndicatorDisposable : DisposableEffectResult {
    override fun dispose(): Unit {}
}
