/*
 * Holds a registration reply made of a KPI list, a configuration and an activation flag.
 */
package com.nokia.ndt.data

import com.google.gson.annotations.SerializedName

/**
 * Configuration is nullable but starts as a new instance, and activated defaults to true.
 */
data class RegistrationResult(@SerializedName("kpis") var kpis: ArrayList<Kpis> = ArrayList(),
                              @SerializedName("configuration") var configuration: Configuration? = Configuration(),
                              @SerializedName("activated") var activated: Boolean = true)
