/*
 * Runs an MQTT echo measurement using mqtt_index and returns its Double result.
 */
package com.nokia.ndt.tests

import com.nokia.ndt.data.TestStartConf

internal suspend fun LatencyTester.startTestMqtt(
    t: String,
    testStart: TestStartConf
): Double {
    return mqttEcho(t,testStart, mqtt_index)
}
