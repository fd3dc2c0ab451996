/*
 * Singleton zero-argument function whose invocation does nothing and returns Unit.
 */
package com.nokia.ndt.presentation.test

object LatencyCardEmptyAction : () -> Unit {
    override fun invoke(): Unit {}
}
