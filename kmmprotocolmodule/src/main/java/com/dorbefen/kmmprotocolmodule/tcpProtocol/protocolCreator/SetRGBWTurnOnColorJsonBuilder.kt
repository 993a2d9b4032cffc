/*
 * Builds the turn-on colour of an RGBW appliance into a JsonObjectBuilder. It reads each channel
 * from a ParaStructure through getColor and writes the channels, in a fixed order, as the
 * TurnOnBrightPercent array next to the ConfMask index mask.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class SetRGBWTurnOnColorJsonBuilder(
    private val applianceIndex:Int,
    private val para: ParaStructure,
    private val deviceTypeSet: DeviceTypeSet
):(JsonObjectBuilder)->Unit{
    override fun invoke(putJsonObject:JsonObjectBuilder) {
        val confMask = HexToolKit.indexToHexString(applianceIndex)
        // Array positions are fixed as red, green, blue, bright. The receiving side therefore
        // depends on this order, and changing it would swap the channels.
        val turnOnBrightPercentList = mutableListOf(
            para.getColor(ParaStructure.RgbwType.Red),
            para.getColor(ParaStructure.RgbwType.Green),
            para.getColor(ParaStructure.RgbwType.Blue),
            para.getColor(ParaStructure.RgbwType.Bright)
        )
        // Only SonRGBWLED gets a fifth W entry, so the array has five values for that device set
        // and four for every other. Values go out exactly as getColor returns them, with no
        // clamping here.
        if(deviceTypeSet == DeviceTypeSet.SonRGBWLED) {
            turnOnBrightPercentList.add(para.getColor(ParaStructure.RgbwType.W))
        }

        with(putJsonObject){
            put(ProtocolKey.ConfMask.raw, confMask)
            putJsonArray(ProtocolKey.TurnOnBrightPercent.raw) {
                turnOnBrightPercentList.forEach { value ->
                    add(value)
                }
            }
        }
    }
}
