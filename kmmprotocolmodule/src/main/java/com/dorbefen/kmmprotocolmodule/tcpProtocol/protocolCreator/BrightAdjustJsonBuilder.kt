/*
 * Fills a JSON object with a brightness command for one appliance. HexToolKit turns the index into
 * a hex mask string, and that same mask is written under RlyMask, RlyAction and BrightPercentMask.
 * The percent is clamped before it is written under BrightPercent. The class implements
 * (JsonObjectBuilder) -> Unit, so an instance can be used wherever such a builder lambda is
 * expected.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal class BrightAdjustJsonBuilder(
    private val applianceIndex: Int,
    private val brightPercent: Int
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexToHexString(applianceIndex)

        // 添加到 JsonObjectBuilder 扩展
        putJsonObject.put(ProtocolKey.RlyMask.raw, maskString)
        putJsonObject.put(ProtocolKey.RlyAction.raw, maskString)
        putJsonObject.put(ProtocolKey.BrightPercentMask.raw, maskString)
        // Clamps to 0..100: -5 becomes 0, 130 becomes 100, and 42 stays 42.
        val brightPercentValidTemp = if (brightPercent < 0) 0 else if (brightPercent > 100) 100 else brightPercent
        putJsonObject.put(ProtocolKey.BrightPercent.raw, brightPercentValidTemp)
    }
}
