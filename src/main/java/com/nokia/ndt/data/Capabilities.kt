/*
 * Wraps a single Tests value, built from Tests() when none is given.
 */
package com.nokia.ndt.data

data class Capabilities(
    val tests: Tests = Tests()
)
