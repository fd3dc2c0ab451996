/*
 * Error type carrying a message that subclasses Throwable directly, not Exception.
 */
package com.nokia.iperflib

class IPerfException(message: String) : Throwable(message)
