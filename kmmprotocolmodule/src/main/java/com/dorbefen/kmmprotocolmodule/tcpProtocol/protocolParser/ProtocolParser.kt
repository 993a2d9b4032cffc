/*
 * Builds a ProtocolContent from a JSON object by creating a new instance and running four parser
 * helpers on it in turn, inside apply. Only the base-info step receives the protocol version; the
 * other steps read the same JSON.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.parseBaseInfo
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.parseInputDeviceContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.parseOutputDeviceContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.parseTimerContent

import kotlin.jvm.JvmStatic

import kotlinx.serialization.json.JsonObject

class ProtocolParser {
    companion object {
        /**
         * JvmStatic lets Java callers write ProtocolParser.parse(...) without going through
         * Companion.
         */
        @JvmStatic
        fun parse(jsonObject:JsonObject, protocolVersion:ProtocolVersion):ProtocolContent {
            // apply returns the instance after all four helpers have run.
            return ProtocolContent().apply {
                parseBaseInfo(jsonObject, protocolVersion)
                parseOutputDeviceContent(jsonObject)
                parseInputDeviceContent(jsonObject)
                parseTimerContent(jsonObject)
            }
        }
    }
}
