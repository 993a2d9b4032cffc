/*
 * Builds an infrared command for one appliance. A fresh ParaStructure receives the IR command and
 * the IR index through two setIRPara calls, and its combined rawValue goes under Para. The hex
 * mask of the appliance index goes under ParaMask.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * 红外控制：把红外指令和红外位置写入 Para 字段
 */
internal class IrControlJsonBuilder(
    private val applianceIndex: Int,
    private val irCmd: ParaStructure.IrCmd,
    private val irIndex: Int
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val maskString = HexToolKit.indexToHexString(applianceIndex)

        // A new ParaStructure is created on each invoke, so nothing carries over between calls.
        val valParaObject = ParaStructure()
        // Each call passes a different IrValueType, so the command and the index are set as
        // distinct parts of the same ParaStructure.
        valParaObject.setIRPara(ParaStructure.IrValueType.Cmd, irCmd.raw.toULong())
        // irIndex is an Int converted with toULong, so a negative value becomes a large unsigned
        // number.
        valParaObject.setIRPara(ParaStructure.IrValueType.Index, irIndex.toULong())

        putJsonObject.put(ProtocolKey.ParaMask.raw, maskString)
        // rawValue is converted to Long so it is written as a plain JSON number.
        putJsonObject.put(ProtocolKey.Para.raw, valParaObject.rawValue.toLong())
    }
}
