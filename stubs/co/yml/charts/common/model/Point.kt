/*
 * Stand-in for YCharts (co.yml:ycharts is not served): a data point of a line chart.
 */
package co.yml.charts.common.model

data class Point(val x: Float, val y: Float, val description: String = "")
