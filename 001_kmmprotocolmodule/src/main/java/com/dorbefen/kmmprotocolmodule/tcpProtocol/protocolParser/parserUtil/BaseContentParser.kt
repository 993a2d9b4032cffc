package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProductionID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal fun ProtocolContent.parseBaseInfo(
    jsonObject: JsonObject,
    protocolVersion: ProtocolVersion
) {
    val baseContent = ProtocolContent.BaseContent()
    baseContent.apply {
        // A missing key leaves the field null. A value of the wrong JSON type makes
        // decodeFromJsonElement throw, which aborts the whole parse.
        sn = jsonObject[ProtocolKey.Sn.raw]?.run { Json.decodeFromJsonElement(this) }
        seq = jsonObject[ProtocolKey.Seq.raw]?.run { Json.decodeFromJsonElement(this) }
        // cmd is assigned only when fromRaw yields a value, so an unknown command keeps the
        // BaseContent default instead of becoming null. FactoryID and ProductionID below follow
        // the same rule.
        jsonObject[ProtocolKey.Cmd.raw]?.run { Json.decodeFromJsonElement<String>(this) }
            ?.run { Cmd.fromRaw(this) }
            ?.let { cmd = it }
        serviceDomain = jsonObject[ProtocolKey.ServiceDomain.raw]?.run { Json.decodeFromJsonElement(this) }
        this.protocolVersion = protocolVersion
        jsonObject[ProtocolKey.FactoryID.raw]?.run { Json.decodeFromJsonElement<Int>(this) }
            ?.run { FactoryID.fromRaw(this) }
            ?.let { factoryID = it }
        jsonObject[ProtocolKey.ProductionID.raw]?.run { Json.decodeFromJsonElement<Int>(this) }
            ?.run { ProductionID.fromRaw(this) }
            ?.let { productionID = it }

        hardwareID = jsonObject[ProtocolKey.HardwareID.raw]?.run { Json.decodeFromJsonElement(this) }
        fwPath = jsonObject[ProtocolKey.FwPath.raw]?.run { Json.decodeFromJsonElement(this) }
        // The firmware version arrives as a string and is turned into a FirmwareVersion through
        // initialFromString.
        jsonObject[ProtocolKey.FwVersion.raw]?.run { Json.decodeFromJsonElement<String>(this) }
            ?.let { fwVersionString -> fwVersion = FirmwareVersion().apply { initialFromString(fwVersionString) } }
        confVer = jsonObject[ProtocolKey.ConfVer.raw]?.run { Json.decodeFromJsonElement(this) }
        failure = jsonObject[ProtocolKey.Failure.raw]?.run { Json.decodeFromJsonElement(this) }
    }
    // The base section is attached only when isNotEmpty holds; otherwise the existing baseContent
    // is left unchanged.
    if (baseContent.isNotEmpty()) this.baseContent = baseContent
}
