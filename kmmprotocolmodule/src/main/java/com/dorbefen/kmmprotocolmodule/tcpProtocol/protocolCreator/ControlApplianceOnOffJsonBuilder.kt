/*
 * Writes an on/off command for a single appliance into a JSON object. The index becomes a hex mask
 * string through HexToolKit, which is written under RlyMask. RlyAction repeats that mask or is
 * "0", depending on action.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

// 控制继电器开关
internal class ControlApplianceOnOffJsonBuilder(
    private val applianceIndex: Int,
    private val action: Boolean
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexToHexString(applianceIndex)
        // The rule matches the group builder: true sends the mask again and false sends "0". Only
        // RlyMask identifies the target in the false case.
        val actionString = if (action) maskString else "0"

        // 添加到 JsonObjectBuilder 扩展
        putJsonObject.put(ProtocolKey.RlyMask.raw, maskString)
        putJsonObject.put(ProtocolKey.RlyAction.raw, actionString)
    }
}
