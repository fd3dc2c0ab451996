/*
 * Stateless singleton function object; calling it has no effect at all.
 */
package com.nokia.ndt.presentation.test

object LatencySummaryCardEmptyAction : () -> Unit {
    override fun invoke(): Unit {}
}
