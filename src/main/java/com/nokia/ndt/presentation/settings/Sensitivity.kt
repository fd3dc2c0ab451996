/*
 * Three sensitivity levels, each with an integer value from 0 (LOW) to 2 (HIGH).
 */
package com.nokia.ndt.presentation.settings

enum class Sensitivity(val value: Int) {
    LOW(0),
    MEDIUM(1),
    HIGH(2)
}
