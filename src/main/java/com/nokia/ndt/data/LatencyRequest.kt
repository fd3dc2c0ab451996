/*
 * Gson-mapped request with a protocol and a topic postfix, each null when its key is absent.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

data class LatencyRequest(
	@SerializedName("protocol")
	var protocol: String? = null,

	@SerializedName("associated_topic_postfix")
	var associatedTopicPostfix: String? = null
)
