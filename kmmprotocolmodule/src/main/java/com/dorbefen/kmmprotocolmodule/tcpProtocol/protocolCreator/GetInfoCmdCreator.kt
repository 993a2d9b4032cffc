/*
 * Builds JSON command strings for a device identified by its serial number and wraps each in a
 * CommandData. Each builder draws a random sequence number and assembles the JSON body, either
 * from a serializable data class or with buildJsonObject. It passes the text to Util.encode with
 * the chosen protocol version and network type, then returns the sequence number together with the
 * encoded string.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion

import io.ktor.util.date.getTimeMillis

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class GetInfoCmdCreator {
    companion object {
        @JvmStatic
        fun getAllInfo(
            sn: String,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // The same seq goes into the JSON body and into the returned CommandData, so both
            // always carry one value.
            val seq = Util.randomSeq()

            val para = GetAllInfoPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                time = (getTimeMillis() / 1000).toInt(),
                cmd = Cmd.Get.raw,
                confVer = 0
            )
            // The JSON keys here are the GetAllInfoPara property names, whereas getApplianceStatus
            // takes its keys from ProtocolKey.
            val uncryptData = Json.encodeToString(para)
            val cmdString = Util.encode(uncryptData, protocolVersion, networkType)

            return CommandData(seq, cmdString)
        }

        /**
         * The annotation lets Json.encodeToString serialize this class, so its six properties
         * become the six keys of the getAllInfo body.
         */
        @Serializable
        private data class GetAllInfoPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val time: Int,
            val cmd: String,
            val confVer: Int
        )

         @JvmStatic
        fun getApplianceStatus(sn: String, deviceTypeSet: DeviceTypeSet, applianceIndex : Int, factoryID: FactoryID = FactoryID.WILINK, protocolVersion: ProtocolVersion = ProtocolVersion.V2, networkType: ENetworkType = ENetworkType.Cloud) : CommandData {
            val seq = Util.randomSeq()

            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                // Unlike getAllInfo, this body has no time or confVer field.
                put(ProtocolKey.Cmd.raw, Cmd.GetStatus.raw)
                // The nested object is keyed by the device type set's raw value, and its body is
                // filled inside this block by ApplianceIndexJsonBuilder with the given index.
                putJsonObject(deviceTypeSet.raw) {
                    ApplianceIndexJsonBuilder(applianceIndex)
                }
            }

            val cmdString = Util.encode(Json.encodeToString(jsonObject), protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }
    }
}
