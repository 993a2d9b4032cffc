/*
 * Builds an OutputDevContent from one decoded JSON object and stores it on this ProtocolContent
 * only when it is not empty. The installed-device hex string becomes a boolean list. Every key
 * that DeviceTypeUtil recognises as a device type is read as a nested object into a DevicePara,
 * kept in a map keyed by DeviceTypeSet.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.DevicePara
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

fun ProtocolContent.parseOutputDeviceContent(jsonObject: JsonObject){
    val outputDevContentNew = ProtocolContent.OutputDevContent()
    // Unlike the input-device parser, the result is assigned directly, so a null from
    // hexStringToBoolList is stored as is.
    jsonObject[ProtocolKey.OutputDeviceInstalled.raw]?.let { jsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { hexString ->
        outputDevContentNew.outputDeviceInstalled = HexToolKit.hexStringToBoolList(hexString)
    }
    // keys that name a known device type carry that device's parameters
    val deviceTypeRawList:List<String> = jsonObject.keys.filter { key ->
        DeviceTypeUtil.findDeviceTypeNumber(key) != null
    }
    // The map is only created when at least one device-type key exists, otherwise devParaMap stays
    // null; it can still end up empty if DeviceTypeSet.fromRaw returns null for every key.
    if (deviceTypeRawList.isNotEmpty()) outputDevContentNew.devParaMap = hashMapOf<DeviceTypeSet, DevicePara>()
    outputDevContentNew.devParaMap?.let {
        deviceTypeRawList.forEach { deviceTypeRaw ->
            DeviceTypeSet.fromRaw(deviceTypeRaw)?.let { deviceType ->
                jsonObject[deviceType.raw]?.jsonObject?.let { deviceParaJsonObject: JsonObject ->
                    val devicePara:DevicePara = DevicePara().apply { initialFromRaw(deviceParaJsonObject, deviceType) }
                    // The value is looked up again by deviceType.raw rather than the original key,
                    // and a second key that maps to the same DeviceTypeSet replaces the earlier
                    // entry.
                    it[deviceType] = devicePara
                }
            }
        }
    }
    if (outputDevContentNew.isNotEmpty()) this.outputDevContent = outputDevContentNew
}
