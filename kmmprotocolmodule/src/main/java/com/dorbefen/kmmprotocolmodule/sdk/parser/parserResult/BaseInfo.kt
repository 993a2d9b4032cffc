package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import kotlinx.serialization.Serializable

/**
 * Which controller a packet came from, what it answers and the seq it carries.
 */
@Serializable
class BaseInfo {
    var sn: String? = null
    var cmd: Cmd? = null
    var seq: Long? = null

    /**
     * Each field is copied as is, so a null in the content stays null here.
     */
    constructor(protocolContent: ProtocolContent.BaseContent) {
        sn = protocolContent.sn
        cmd = protocolContent.cmd
        seq = protocolContent.seq
    }
}
