/*
 * Builds the JSON body of a turn-on brightness command. It writes a ConfMask string derived from
 * the appliance index, and a TurnOnBrightPercent array that holds one percentage clamped to
 * 0..100. The class is a function value, so it can be passed wherever a JsonObjectBuilder block is
 * expected.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class SetTurnOnBrightPercentJsonBuilder(
    private val applianceIndex: Int,
    private val turnOnBrightPercent: Int
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val confMask = HexToolKit.indexToHexString(applianceIndex)
        // Clamp the percentage to the 0..100 range
        val turnOnBrightPercentValid = when {
            // For example, -5 is sent as 0, 150 as 100, and 42 unchanged.
            turnOnBrightPercent < 0 -> 0
            turnOnBrightPercent > 100 -> 100
            else -> turnOnBrightPercent
        }
        // The value is sent as an array, so it is wrapped in a one-element list.
        val turnOnBrightPercentList = listOf(turnOnBrightPercentValid)
        with(putJsonObject) {
            put(
                key = ProtocolKey.ConfMask.raw,
                value = confMask
            )
            putJsonArray(
                key = ProtocolKey.TurnOnBrightPercent.raw
            ) {
                turnOnBrightPercentList.forEach {
                    add(it)
                }
            }
        }
    }
}
