/*
 * Holds one appliance's result: its index, relay on/off state and parameter, defaulting to off and
 * zero.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import kotlinx.serialization.Serializable

@Serializable
class UserActionAppliancePara {

    var applianceIndex = 0
    var action = false
    var para = ParaStructure(0u)
}
