/*
 * Pairs an id with a friendly_name, both non-null strings defaulting to empty, with no
 * serialized-name annotations.
 */
package com.nokia.ndt.data

data class DeviceUpdate(
    var id: String = "",
    var friendly_name: String = "",
)
