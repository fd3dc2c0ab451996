/*
 * A Timber tree that writes every entry to text files in logDir and not to logcat, because log
 * never calls super. Before each write the current file is rotated if it is over 20 MB or more
 * than two hours old. Choosing a new file also deletes any log_*.txt file not modified in the last
 * two hours. Each line has the form "timestamp PRIORITY/tag: message".
 */
package com.nokia.ndt.utils

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

class FileLoggingTree(private val logDir: File) : Timber.DebugTree() {
    private lateinit var logFile: File
    /**
     * Time in milliseconds when the current file name was chosen; it drives the two-hour rotation.
     */
    private var logFileTimestamp = 0L

    init {
        // This only picks a path; FileWriter creates the file on the first append.
        createNewLogFile()
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        appendLogToFile(priority,tag, message)
        // The stack trace is written as a second entry with the same priority and tag.
        t?.let {
            val errorMessage = android.util.Log.getStackTraceString(it)
            appendLogToFile(priority,tag, errorMessage)
        }
    }

    private fun appendLogToFile(priority: Int,tag: String?, message: String) {
        val priorityString = when (priority) {
            android.util.Log.VERBOSE -> "VERBOSE"
            android.util.Log.DEBUG -> "DEBUG"
            android.util.Log.INFO -> "INFO"
            android.util.Log.WARN -> "WARN"
            android.util.Log.ERROR -> "ERROR"
            else -> "UNKNOWN"
        }

        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        if (isLogFileExpired()) {
            createNewLogFile()
        }

        try {
            // Opened in append mode and closed after each line, so every entry is flushed before
            // log returns.
            BufferedWriter(FileWriter(logFile, true)).use { writer ->
                writer.append("$timestamp $priorityString/${tag ?: "UNKNOWN"}: $message\n")
            }
        } catch (e: IOException) {
            // Write failures are printed and dropped; the caller never sees them.
            e.printStackTrace()
        }
    }

    private fun isLogFileExpired(): Boolean {
        val currentTime = System.currentTimeMillis()
        // length() gives 0 for a file not yet created, so such a file expires only by age. For
        // example, a file named at 10:00 rotates on the first write after 12:00.
        return (logFile.length() > MAX_LOG_FILE_SIZE) || (currentTime - logFileTimestamp > TWO_HOURS_IN_MILLIS)
    }

    private fun createNewLogFile() {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        logFile = File(logDir, "log_$timeStamp.txt")
        logFileTimestamp = System.currentTimeMillis()
        // The new file does not exist yet, so the cleanup cannot delete it. A file just rotated
        // out for size keeps a recent modification time and survives the cleanup.
        deleteOldLogs()
    }

    private fun deleteOldLogs() {
        // listFiles returns null when logDir is missing or unreadable, and the safe calls then
        // skip the deletion.
        val logFiles = logDir.listFiles { _, name -> name.startsWith("log_") && name.endsWith(".txt") }
        logFiles?.filter { System.currentTimeMillis() - it.lastModified() > TWO_HOURS_IN_MILLIS }
            ?.forEach { it.delete() }
    }

    companion object {
        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes.
         */
        private const val MAX_LOG_FILE_SIZE = 20 * 1024 * 1024 // 20MB
        private const val TWO_HOURS_IN_MILLIS = 2 * 60 * 60 * 1000 // 2 hours in milliseconds
    }
}
