/*
 * Reads the common header fields of a message from a JSON object into a fresh BaseContent,
 * decoding each key only when it is present. Enum fields go through their fromRaw lookups, and an
 * unmatched value leaves the field at its default. Firmware versions are parsed by
 * FirmwareVersion. The receiver's baseContent is replaced only when the filled object reports
 * isNotEmpty, so otherwise any earlier value is kept.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProductionID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

fun ProtocolContent.parseBaseInfo(jsonObject: JsonObject, protocolVersion: ProtocolVersion)
{
    val baseContent = ProtocolContent.BaseContent()

    // With a nullable serializer, an absent key and an explicit JSON null both give null.
    baseContent.sn = jsonObject[ProtocolKey.Sn.raw]?.let {
        Json.decodeFromJsonElement(String.serializer().nullable, it)
    }

    baseContent.seq = jsonObject[ProtocolKey.Seq.raw]?.let {
        Json.decodeFromJsonElement(Long.serializer().nullable, it)
    }

    jsonObject[ProtocolKey.Cmd.raw]?.let {
        // Unlike the nullable fields, this uses a non-nullable String serializer, and an unknown
        // command leaves cmd untouched.
        val cmdString = Json.decodeFromJsonElement(String.serializer(), it)
        Cmd.fromRaw(cmdString)?.let {
            cmd -> baseContent.cmd = cmd
        }
    }

    baseContent.serviceDomain = jsonObject[ProtocolKey.ServiceDomain.raw]?.let {
        Json.decodeFromJsonElement(String.serializer().nullable, it)
    }

    // This comes from the caller, not from the JSON, whichever keys are present.
    baseContent.protocolVersion = protocolVersion

    jsonObject[ProtocolKey.FactoryID.raw]?.let {
        val factoryIdRaw = Json.decodeFromJsonElement(Int.serializer(), it)
        // As with Cmd, the integer must match a FactoryID or the field keeps its default;
        // ProductionID below works the same way.
        FactoryID.fromRaw(factoryIdRaw)?.let {
            factoryID -> baseContent.factoryID = factoryID
        }
    }

    jsonObject[ProtocolKey.ProductionID.raw]?.let {
        val productionIdRaw = Json.decodeFromJsonElement(Int.serializer(), it)
        ProductionID.fromRaw(productionIdRaw)?.let {
            productionID -> baseContent.productionID = productionID
        }
    }

    baseContent.hardwareID = jsonObject[ProtocolKey.HardwareID.raw]?.let {
        Json.decodeFromJsonElement(Int.serializer().nullable, it)
    }

    baseContent.fwPath = jsonObject[ProtocolKey.FwPath.raw]?.let {
        Json.decodeFromJsonElement(String.serializer().nullable, it)
    }

    jsonObject[ProtocolKey.FwVersion.raw]?.let {
        val fwVersionString = Json.decodeFromJsonElement(String.serializer(), it)
        // A new FirmwareVersion is assigned with whatever initialFromString makes of the string.
        baseContent.fwVersion = FirmwareVersion().apply { initialFromString(fwVersionString) }
    }

    baseContent.confVer = jsonObject[ProtocolKey.ConfVer.raw]?.let {
        Json.decodeFromJsonElement(Int.serializer().nullable, it)
    }

    baseContent.failure = jsonObject[ProtocolKey.Failure.raw]?.let {
        Json.decodeFromJsonElement(Int.serializer().nullable, it)
    }

    // This check stops an empty parse from overwriting a baseContent that was parsed earlier.
    if (baseContent.isNotEmpty())
    {
        this.baseContent = baseContent
    }
}
