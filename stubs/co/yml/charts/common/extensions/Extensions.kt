/*
 * Stand-in for YCharts (co.yml:ycharts is not served): the null check the app calls.
 */
package co.yml.charts.common.extensions

fun Any?.isNotNull(): Boolean = this != null
