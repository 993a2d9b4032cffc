/*
 * Builds a curtain position command that uses ParaMask and Para. The appliance index becomes a hex
 * mask under ParaMask. The requested percentage is clamped to 0..100, then its two endpoints are
 * swapped before it goes under Para.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * 控制窗帘指定百分比动作，使用 Para Mask 和 Para 字段
 */
internal class CurtainWithLocationPercentageControlJsonBuilder(
    private val applianceIndex: Int,
    private val locationPercentage: Int
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val maskString = HexToolKit.indexToHexString(applianceIndex)
        putJsonObject.put(ProtocolKey.ParaMask.raw, maskString)
        // Clamps the percentage first, so -10 becomes 0 and 250 becomes 100, before the endpoint
        // swap below.
        val locationPercentageValid =
            when {
                locationPercentage < 0 -> 0
                locationPercentage > 100 -> 100
                else -> locationPercentage
            }
        // 0 与 100 互换后发送
        val locationPercentageSwapped =
            when (locationPercentageValid) {
                0 -> 100
                100 -> 0
                else -> locationPercentageValid
            }
        putJsonObject.put(ProtocolKey.Para.raw, locationPercentageSwapped)
    }
}
