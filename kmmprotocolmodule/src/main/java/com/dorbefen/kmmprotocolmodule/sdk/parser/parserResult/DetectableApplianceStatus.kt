/*
 * Serializable parser result pairing an appliance index with a normal-or-not flag.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

@Serializable
data class DetectableApplianceStatus(
    val applianceIndex: Int, // 外设索引
    val status: Boolean //外设是否正常
)
