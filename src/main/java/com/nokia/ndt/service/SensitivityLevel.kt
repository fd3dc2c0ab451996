/*
 * Defines three ordered sensitivity levels: low, medium and high.
 */
package com.nokia.ndt.service

enum class SensitivityLevel { LOW,MEDIUM,HIGH }
