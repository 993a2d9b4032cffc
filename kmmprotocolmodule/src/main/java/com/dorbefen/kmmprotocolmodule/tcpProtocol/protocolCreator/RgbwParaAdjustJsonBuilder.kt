/*
 * Builds an RGBW adjustment for one appliance. One hex mask from the appliance index is written
 * under RlyMask, RlyAction and ParaMask. The caller's paraList is written as a JSON array under
 * Para.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class RgbwParaAdjustJsonBuilder(
    private val applianceIndex: Int,
    private val paraList: List<Int>
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexToHexString(applianceIndex)

        // 添加到 JsonObjectBuilder 扩展
        putJsonObject.put(ProtocolKey.RlyMask.raw, maskString)
        // RlyAction repeats the mask, as the brightness builder does, rather than taking a
        // separate action flag.
        putJsonObject.put(ProtocolKey.RlyAction.raw, maskString)
        putJsonObject.put(ProtocolKey.ParaMask.raw, maskString)
        // Elements keep the order of paraList without clamping or count checks. An empty list
        // produces an empty array.
        putJsonObject.putJsonArray(ProtocolKey.Para.raw) {
            paraList.forEach { value ->
                add(value)
            }
        }
    }
}
