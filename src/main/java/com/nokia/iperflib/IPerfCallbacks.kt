/*
 * Receives the outcome and progress text of an iperf run from IPerf.
 */
package com.nokia.iperflib

interface IPerfCallbacks {

    fun success()
    fun error(e: Exception)
    fun update(text: String)
}
