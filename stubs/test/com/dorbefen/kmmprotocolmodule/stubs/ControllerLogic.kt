// Test-scope stand-in: the part of a controller (a device, not rebuilt here) that answers commands.
// Shared by ControllerStandIn (LAN) and CloudServerStandIn (cloud). Listed in the README.
package com.dorbefen.kmmprotocolmodule.stubs

import com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor.L1DataCryptor
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.StickPackageHandler
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Keeps the relay states of the controllers it stands for. A "set" command switches the relays in
 * its rlyMask to its rlyAction; "set", "getStatus" and "get" are answered with a "getAck" for the
 * same sn and seq that reports rlyMask and rlyStatus of each device type concerned. Answers are
 * encrypted when the command was, and framed with [prefix].
 */
class ControllerLogic(private val prefix: ProtocolComm) {
    private val relayStates = mutableMapOf<String, MutableMap<DeviceTypeSet, MutableMap<Int, Boolean>>>()

    /** The seq of every command received, in the order of arrival. */
    val receivedSeqs: MutableList<Long> = java.util.Collections.synchronizedList(mutableListOf())

    /** One handler per connection: it keeps an unfinished packet between reads. */
    fun newConnection(): (String) -> List<String> {
        val stickPackageHandler = StickPackageHandler()
        return { received -> stickPackageHandler.split(received).mapNotNull { answer(it) } }
    }

    @Synchronized
    fun relayState(sn: String, deviceTypeSet: DeviceTypeSet, applianceIndex: Int): Boolean? =
        relayStates[sn]?.get(deviceTypeSet)?.get(applianceIndex)

    @Synchronized
    private fun answer(frame: JsonObject): String? {
        val decoded = L1DataCryptor.decode(frame)
        val command = decoded ?: frame
        val sn = command[ProtocolKey.Sn.raw]?.jsonPrimitive?.contentOrNull ?: return null
        val seq = command[ProtocolKey.Seq.raw]?.jsonPrimitive?.long ?: return null
        val cmd = command[ProtocolKey.Cmd.raw]?.jsonPrimitive?.contentOrNull
        receivedSeqs.add(seq)
        if (cmd != Cmd.Set.raw && cmd != Cmd.GetStatus.raw && cmd != Cmd.Get.raw) return null
        val states = relayStates.getOrPut(sn) { mutableMapOf() }
        val reported = mutableMapOf<DeviceTypeSet, List<Int>>()
        command.forEach { (key, value) ->
            val deviceTypeSet = DeviceTypeSet.fromRaw(key) ?: return@forEach
            val deviceObject = value as? JsonObject ?: return@forEach
            val mask = hexList(deviceObject[ProtocolKey.RlyMask.raw])
            val action = hexList(deviceObject[ProtocolKey.RlyAction.raw])
            val deviceStates = states.getOrPut(deviceTypeSet) { mutableMapOf() }
            val indexes = mask.indices.filter { mask[it] }
            indexes.forEach { index ->
                if (cmd == Cmd.Set.raw) deviceStates[index] = action.getOrElse(index) { false }
                else deviceStates.putIfAbsent(index, false)
            }
            reported[deviceTypeSet] = indexes
        }
        if (cmd == Cmd.Get.raw) states.forEach { (deviceTypeSet, deviceStates) -> reported[deviceTypeSet] = deviceStates.keys.toList() }
        val reply = buildJsonObject {
            put(ProtocolKey.Sn.raw, sn)
            put(ProtocolKey.Seq.raw, seq)
            put(ProtocolKey.Cmd.raw, Cmd.GetAck.raw)
            reported.forEach { (deviceTypeSet, indexes) ->
                val deviceStates = states[deviceTypeSet] ?: return@forEach
                putJsonObject(deviceTypeSet.raw) {
                    put(ProtocolKey.RlyMask.raw, HexToolKit.indexListToHexString(indexes))
                    put(ProtocolKey.RlyStatus.raw, HexToolKit.indexListToHexString(indexes.filter { deviceStates[it] == true }).ifEmpty { "0" })
                }
            }
        }.toString()
        val body = if (decoded != null) L1DataCryptor.encode(reply) ?: reply else reply
        return prefix.raw + body + ProtocolComm.Suffix.raw
    }

    private fun hexList(element: Any?): List<Boolean> =
        (element as? JsonPrimitive)?.contentOrNull?.let { HexToolKit.hexStringToBoolList(it) } ?: listOf()
}
