package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * Writes which appliance of the device-type object is meant, as the relay mask of its index.
 */
@Suppress("FunctionName")
internal fun JsonObjectBuilder.ApplianceIndexJsonBuilder(applianceIndex: Int) {
    // The index becomes a hex mask string through HexToolKit. Only the selection is written here,
    // with no action key.
    put(ProtocolKey.RlyMask.raw, HexToolKit.indexToHexString(applianceIndex))
}
