/*
 * Writes an on/off command for several appliances into a JSON object. HexToolKit folds the index
 * list into one hex mask string, which goes under RlyMask. RlyAction either repeats that mask or
 * carries "0", depending on action.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

internal class ControlApplianceGroupOnOffJsonBuilder(
    private val applianceIndexList: List<Int>,
    private val action: Boolean
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexListToHexString(applianceIndexList)
        // When action is true, both fields carry the same mask. When it is false, RlyAction is "0"
        // while RlyMask still lists the addressed appliances.
        val actionString = if (action) maskString else "0"

        // 添加到 JsonObjectBuilder 扩展
        putJsonObject.put(ProtocolKey.RlyMask.raw, maskString)
        putJsonObject.put(ProtocolKey.RlyAction.raw, actionString)
    }
}
