/*
 * Builds a curtain command for one appliance. The appliance index is turned into a hex mask under
 * CurtainMask, and the chosen ParaStructure.CurtainAction is written by its raw value under
 * CurtainAction.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

// 控制窗帘
internal class CurtainControlJsonBuilder(
    private val applianceIndex: Int,
    private val curtainAction: ParaStructure.CurtainAction
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        // 计算需要的信息
        val maskString = HexToolKit.indexToHexString(applianceIndex)
        // This uses the curtain-specific mask key, not RlyMask or ParaMask as the other builders
        // do.
        putJsonObject.put(ProtocolKey.CurtainMask.raw, maskString)
        // The action's raw value is written unchanged. No range or validity check happens here.
        putJsonObject.put(ProtocolKey.CurtainAction.raw, curtainAction.raw)
    }
}
