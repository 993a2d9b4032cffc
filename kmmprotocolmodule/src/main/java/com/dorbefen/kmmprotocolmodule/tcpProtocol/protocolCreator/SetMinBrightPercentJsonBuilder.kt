/*
 * Builds a minimum-brightness setting for one appliance into a JsonObjectBuilder. It puts the
 * HexToolKit index mask under ConfMask and the percent, clamped to the range 0 to 100, as a
 * one-element MinBrightPercent array.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class SetMinBrightPercentJsonBuilder(
    private val applianceIndex:Int,
    private val minBrightPercent: Int
):(JsonObjectBuilder)->Unit{
    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val confMask = HexToolKit.indexToHexString(applianceIndex)
        // Clamps to 0..100 so an out-of-range caller value is never sent. For example, -5 becomes
        // 0, 130 becomes 100 and 40 stays 40.
        val minBrightPercentValid = if (minBrightPercent < 0) {
            0
        } else if (minBrightPercent>100){
            100
        }else{
            minBrightPercent
        }
        val minBrightPercentList = listOf(minBrightPercentValid)
        with(putJsonObject){
            put(ProtocolKey.ConfMask.raw, confMask)
            putJsonArray(ProtocolKey.MinBrightPercent.raw) {
                minBrightPercentList.forEach { value ->
                    add(value)
                }
            }
        }
    }
}
