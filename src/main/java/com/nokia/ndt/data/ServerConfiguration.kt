/*
 * Holds mutable server connection settings as strings, each defaulting to empty, so an instance
 * needs no constructor arguments.
 */
package com.nokia.ndt.data

data class ServerConfiguration(var serverUrl: String = "", var username: String = "", var password: String = "", var timestamp: String = "", var campusId: String = "", var sliceId: String = "",var networkType: String = "", var token: String = "",var apiUrl: String = "",var friendlyName: String = "")
