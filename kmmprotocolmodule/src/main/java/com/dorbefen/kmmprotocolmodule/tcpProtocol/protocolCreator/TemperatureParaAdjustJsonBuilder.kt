/*
 * Builds a colour-temperature lamp command for one appliance. Brightness and temperature are
 * capped at 100 and packed into one ParaStructure through its two setters. The resulting rawValue
 * is written under BrightPercent, and the appliance's hex mask is written under RlyMask, RlyAction
 * and BrightPercentMask.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

// 控制色温灯
internal class TemperatureParaAdjustJsonBuilder(
    private val applianceIndex: Int,
    private val brightPercent: Int,
    private val temperaturePercent: Int
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexToHexString(applianceIndex)

        // apply runs both setters on the same new ParaStructure, so its rawValue holds brightness
        // and temperature together.
        val para = ParaStructure().apply {
            setTemperatureLampBright( // 超过 100 时按 100 处理
                if (brightPercent > 100) {
                    100.toULong()
                } else {
                    // Only the upper bound is checked here. A negative brightPercent goes through
                    // toULong unchanged and becomes a large unsigned value.
                    brightPercent.toULong()
                }
            )
            // Temperature follows the same cap: 150 becomes 100, 60 stays 60, and negatives are
            // not raised to 0.
            setTemperatureLampTemp(
                if (temperaturePercent > 100) {
                    100.toULong()
                } else {
                    temperaturePercent.toULong()
                }
            )
        }
        // 添加到 JsonObjectBuilder 扩展
        putJsonObject.put(ProtocolKey.RlyMask.raw, maskString)
        putJsonObject.put(ProtocolKey.RlyAction.raw, maskString)
        putJsonObject.put(ProtocolKey.BrightPercentMask.raw, maskString)
        // BrightPercent receives the packed rawValue, not a plain percentage as in
        // BrightAdjustJsonBuilder. It is converted to Long to be written as a JSON number.
        putJsonObject.put(ProtocolKey.BrightPercent.raw, para.rawValue.toLong())
    }
}
