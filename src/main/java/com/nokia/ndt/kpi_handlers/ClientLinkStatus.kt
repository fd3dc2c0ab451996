/*
 * Shared link-status labels that the wireless handler compares against and reports.
 */
package com.nokia.ndt.kpi_handlers

val CONNECTED: String =  "Connected"
val DISCONNECTED: String =  "Disconnected"
