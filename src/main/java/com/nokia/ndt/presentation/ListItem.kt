/*
 * Immutable pair of display strings, a title with its info text.
 */
package com.nokia.ndt.presentation

data class ListItem(
    val title: String,
    val info: String
)
