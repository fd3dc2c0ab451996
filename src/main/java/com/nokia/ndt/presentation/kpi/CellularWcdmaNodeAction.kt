/*
 * Holds a shared no-argument action whose body is empty, so invoking it has no effect.
 */
package com.nokia.ndt.presentation.kpi

val CellularWcdmaNodeAction: () -> Unit = {
}
