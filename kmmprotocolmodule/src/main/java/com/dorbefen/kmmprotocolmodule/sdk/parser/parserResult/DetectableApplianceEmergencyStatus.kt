/*
 * Serializable parser result pairing an appliance index with its emergency flag.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

@Serializable
data class DetectableApplianceEmergencyStatus(
    val applianceIndex: Int, // 外设索引
    val emergencyStatus: Boolean,
)
