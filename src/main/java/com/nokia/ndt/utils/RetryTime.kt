package com.nokia.ndt.utils

class RetryTime {
    private var timeout = 0
    /**
     * Steps of 30, 90, 150 and so on give 0, 30, 120, 270, ..., 3630. The sequence lands exactly
     * on this cap and then stays there.
     */
    private val MAX_TIMEOUT = 3630
    private val INITIAL_DELTA = 30
    private val DELTA = 60

    private var initialRun = true
    private var delta = INITIAL_DELTA

    // First call returns 0; later calls grow the timeout by an increasing step until it reaches MAX_TIMEOUT.
    fun getNext(): Int {
        if (initialRun) {
            initialRun = false
        } else {
            if (timeout < MAX_TIMEOUT) {
                timeout += delta
                delta += DELTA
            }
        }
        return timeout
    }

    fun reset() {
        initialRun = true
        timeout = 0
        delta = INITIAL_DELTA
    }
}
