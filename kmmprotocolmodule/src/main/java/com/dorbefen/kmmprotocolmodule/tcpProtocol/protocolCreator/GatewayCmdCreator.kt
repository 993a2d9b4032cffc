/*
 * Builds gateway command payloads. Each builder draws a random sequence number and fills a
 * serializable parameter class with the serial number, the factory ID's raw value and a Cmd raw
 * value. It serializes that object to JSON and passes the JSON through Util.encode with the chosen
 * protocol version and network type. The same seq goes into CommandData beside the encoded string.
 * Defaults are WILINK, V2 and Cloud.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.jvm.JvmStatic

class GatewayCmdCreator {
    companion object{
        /**
         * Property names become JSON keys, so renaming one changes the wire format; field lists
         * the protocol keys whose values are requested.
         */
        @Serializable
        data class GetFieldPara(
            val sn:String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val field: List<String>
        )

        @JvmStatic
        fun getGatewayFirmwareVersion(
            sn: String,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            /**
             * This one seq value must appear both inside the payload and in the returned
             * CommandData.
             */
            val seq = Util.randomSeq()
            val para = GetFieldPara(
                sn,
                seq,
                factoryID.raw,
                Cmd.Get.raw,
                field = listOf(ProtocolKey.FwVersion.raw)
            )
            /**
             * No property has a default value, so every property, including the list, is written
             * by the default Json instance.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString = Util.encode(cmdRaw,protocolVersion, networkType)
            return CommandData(seq,cmdString)
        }

        /**
         * Private, so only this companion builds it; its three trailing properties carry the
         * upgrade server address, port and firmware path.
         */
        @Serializable
        private data class GatewayUpgradePara(
            val sn:String,
            val seq:Int,
            val factoryID:Int,
            val cmd:String,

            val updateUrl:String,
            val updatePort:Int,
            val fwPath:String
        )

        @JvmStatic
        fun startGatewayFirmwareUpgrade(
            sn: String,
            factoryID:FactoryID = FactoryID.WILINK,
            updateUrl:String,
            updatePort:Int,
            firmwarePath:String,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val para = GatewayUpgradePara(
                sn,
                seq,
                factoryID.raw,
                Cmd.FwUpgrade.raw,
                updateUrl = updateUrl,
                updatePort = updatePort,
                fwPath = firmwarePath
            )

            val cmdRaw = Json.encodeToString(para)
            /**
             * Same order as the version query: serialize first, then encode.
             */
            return CommandData(seq, Util.encode(cmdRaw,protocolVersion, networkType))
        }
    }
}
