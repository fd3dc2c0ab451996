/*
 * Shared object implementing () -> Unit with an empty body.
 */
package com.nokia.ndt.presentation.test

object TestScreenEmptyAction : () -> Unit {
    override fun invoke(): Unit {}
}
