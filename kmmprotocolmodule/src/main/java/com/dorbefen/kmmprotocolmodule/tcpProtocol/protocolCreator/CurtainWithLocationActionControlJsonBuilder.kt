/*
 * Builds a curtain action command that addresses the appliance through the generic Para fields. It
 * writes the hex mask of the appliance index under ParaMask and the raw value of a
 * ParaStructure.CurtainWithLocAction under Para.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * 控制窗帘动作，使用 Para Mask 和 Para 字段
 */
internal class CurtainWithLocationActionControlJsonBuilder(
    private val applianceIndex: Int,
    private val curtainAction: ParaStructure.CurtainWithLocAction
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val maskString = HexToolKit.indexToHexString(applianceIndex)
        // ParaMask and Para take the place of CurtainMask and CurtainAction, which
        // CurtainControlJsonBuilder uses.
        putJsonObject.put(ProtocolKey.ParaMask.raw, maskString)
        // The raw action value is passed through as is.
        putJsonObject.put(ProtocolKey.Para.raw, curtainAction.raw)
    }
}
