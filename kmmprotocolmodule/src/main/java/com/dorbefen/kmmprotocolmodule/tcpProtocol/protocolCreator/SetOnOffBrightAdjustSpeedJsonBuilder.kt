/*
 * Builds the on/off brightness adjust speed for one appliance into a JsonObjectBuilder. It puts
 * the index mask under ConfMask and the speed, clamped to 1 to 15, as a one-element
 * OnOffBrightAdjSpeed array.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class SetOnOffBrightAdjustSpeedJsonBuilder(
    private val applianceIndex:Int,
    private val adjustSpeed:Int
):(JsonObjectBuilder)->Unit{
    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val confMask = HexToolKit.indexToHexString(applianceIndex)
        // Limits the speed to 1..0x0f, so 0 cannot be sent. For example, 20 becomes 15, 0 or -3
        // becomes 1, and 7 stays 7.
        val adjustSpeedValid = if (adjustSpeed > 0x0f){
            0x0f
        }else if (adjustSpeed<1){
            1
        }else{
            adjustSpeed
        }
        val valueList = listOf(adjustSpeedValid)
        with(putJsonObject){
            put(ProtocolKey.ConfMask.raw, confMask)
            putJsonArray(ProtocolKey.OnOffBrightAdjSpeed.raw) {
                valueList.forEach { value ->
                    add(value)
                }
            }
        }
    }
}
