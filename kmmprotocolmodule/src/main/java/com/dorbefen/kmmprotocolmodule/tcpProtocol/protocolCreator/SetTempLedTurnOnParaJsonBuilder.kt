/*
 * Builds the turn-on brightness and colour temperature of a temperature lamp into a
 * JsonObjectBuilder. It clamps both percents to 0 to 100, packs them into one ParaStructure
 * through its setters, and writes the packed raw value as a single-element TurnOnBrightPercent
 * array next to the ConfMask index mask. This uses the same key as the RGBW builder, but with one
 * packed number rather than one entry per channel.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class SetTempLedTurnOnParaJsonBuilder(
    private val applianceIndex:Int,
    private val turnOnBrightPercent: Int,
    private val turnOnTemperaturePercent: Int
):(JsonObjectBuilder)->Unit{
    override fun invoke(putJsonObject:JsonObjectBuilder) {
        val confMask = HexToolKit.indexToHexString(applianceIndex)
        // Both inputs are clamped before packing, so for example 150 bright and -10 temperature
        // are sent as 100 and 0.
        val turnOnBrightPercentValid = when {
            turnOnBrightPercent < 0 -> {0}
            turnOnBrightPercent > 100 -> {100}
            else -> {turnOnBrightPercent}
        }
        val turnOnTemperaturePercentValid = when {
            turnOnTemperaturePercent < 0 -> {0}
            turnOnTemperaturePercent > 100 -> {100}
            else -> {turnOnTemperaturePercent}
        }
        // A new ParaStructure is made on each call, so no packed value carries over from an
        // earlier invocation.
        val para = ParaStructure()
        para.setTemperatureLampBright(turnOnBrightPercentValid.toULong())
        para.setTemperatureLampTemp(turnOnTemperaturePercentValid.toULong())
        // Both percents travel in this one number, converted to Int so the JSON array holds a
        // plain number.
        val turnOnParaList = listOf(para.rawValue.toInt())

        with(putJsonObject){
            put(ProtocolKey.ConfMask.raw, confMask)
            putJsonArray(ProtocolKey.TurnOnBrightPercent.raw) {
                turnOnParaList.forEach { value ->
                    add(value)
                }
            }
        }
    }
}
