/*
 * A serializable pair of an appliance index and a Boolean action flag.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

@Serializable
data class TimerV1ApplianceAction(
    var applianceIndex: Int,
    var action: Boolean
)
