/*
 * Builds slash-separated topic strings from the nix/ prefix, a category segment, Build.MODEL and a
 * serial read from ANDROID_ID. Each topic property is a getter, so its string is rebuilt on every
 * access. The serial is fixed when the object is first used, so App.appContext() must be ready by
 * then. parseTopic and its two result variants fill placeholder topics passed in from outside.
 */
package com.nokia.ndt.data

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings

import com.nokia.ndt.App

import timber.log.Timber

object Topics {
    const val BASE = "nix/"
    const val DEVICE = "device/"
    const val REG = "registration/"
    const val CONF = "configuration/"
    const val EVENTS = "events/"
    const val UPDATE = "updates/"
    const val TESTS = "tests/"
    const val STATUS = "status"
    const val START = "/start"
    const val STOP = "stop"
    const val RAW = "raw_data"

    const val REQUEST = "request"

    const val REGISTER = "nix/device/configuration/get"

    @SuppressLint("HardwareIds")
    private val serial: String = Settings.Secure.getString(
        App.appContext().contentResolver,
        Settings.Secure.ANDROID_ID
    )
    val registration: String
        get() = BASE + DEVICE + REG + Build.MODEL + "/" + serial

    val configuration: String
        get() = BASE + DEVICE + CONF + Build.MODEL + "/" + serial

    val events: String
        get() = BASE + DEVICE + EVENTS + Build.MODEL + "/" + serial

    val deviceUpdate: String
        get() = BASE + DEVICE + UPDATE + Build.MODEL + "/" + serial

    val testsStart: String
        get() = BASE + TESTS + Build.MODEL + "/" + serial + START

    val allTestsStop: String
        get() = BASE + TESTS + Build.MODEL + "/" + serial + "/stop"

    /**
     * Produces nix/tests/<model>/<serial>/<name>/stop, the five-slash shape that stopSpecificTest
     * takes apart to recover the name.
     */
    fun getStopTopic(experimentName: String): String {
        return "${BASE}${TESTS}${Build.MODEL}/${serial}/${experimentName}/${STOP}"
    }

    /**
     * Gives the same string as allTestsStop, ending in <serial>/stop.
     */
    val genericStopTopic: String
        get() = "${BASE}${TESTS}${Build.MODEL}/${serial}/${STOP}"
    val uplinkTestTopic: String
        get() = "nix/kpis/THROUGHPUT/UPLINK" + "/" + Build.MODEL + "/" + serial

    // Returns the test name between the serial and "/stop" for a five-level stop topic, else "".
    fun stopSpecificTest(topic: String): String {
        // With model M and serial S, nix/tests/M/S/exp1/stop has five slashes and yields exp1. A
        // topic without "stop" leaves count at 0 and gets an empty string.
        var count = 0
        if (topic.contains("stop")) {
            for (i in 0 until topic.length) {
                if (topic[i] == '/') {
                    count++
                }
            }
        }
        return if (count == 5) {
            topic.subSequence(topic.indexOf(serial) + serial.length + 1, topic.indexOf("/stop"))
                .toString()
        } else ""
    }

    fun parseTopic(topic: String): String {
        // Swaps the literal $ROUTER_MODEL and $ROUTER_SERIAL tokens, so
        // nix/$ROUTER_MODEL/$ROUTER_SERIAL/x becomes nix/M/S/x.
        val parsedTopic = topic.replace("\$ROUTER_MODEL",Build.MODEL).replace("\$ROUTER_SERIAL", serial)
        Timber.d("Parsed topic:%s", parsedTopic)
        return parsedTopic
    }

    val echoTopic: String
        get() = BASE + TESTS + Build.MODEL + "/" + serial + "/ECHO"
    val topicRoot: String
        get() = BASE + RAW + "/" + Build.MODEL + "/" + serial

    fun parseTestResultTopic(postFix: String,root: String, protocol: String): String {
        val parsedPostFix = postFix.replace("\$PROTOCOL",protocol)
        // The root is filled first and the postfix is appended with no separator added, so any
        // slash must already be in one of them.
        val parsedResultTopic = parseTopic(root)+ parsedPostFix
        Timber.d("Parsed topic:%s", parsedResultTopic)
        return parsedResultTopic
    }
    fun parseBandwidthTestResultTopic(postFix: String,root: String, protocol: String, direction: String): String {
        val parsedPostFix = postFix.replace("\$PROTOCOL",protocol).replace("\$DIRECTION",direction)
        val parsedResultTopic = parseTopic(root)+ parsedPostFix
        Timber.d("Parsed topic:%s", parsedResultTopic)
        return parsedResultTopic
    }

    val testsStatus: String
         get() = BASE + TESTS + Build.MODEL + "/" + serial + "/" + STATUS

    /**
     * Unlike the device-scoped topics, this one and testsRequest carry no model or serial.
     */
    val generalTestsStop: String
        get() = BASE + TESTS + STOP

    val testsRequest: String
        get() = "$BASE$TESTS$REQUEST"

    val will: String
        get() = BASE + DEVICE + "status"
}
