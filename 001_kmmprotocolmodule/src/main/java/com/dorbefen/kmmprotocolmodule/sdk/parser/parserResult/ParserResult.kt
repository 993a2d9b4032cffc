package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
public class ParserResult(paraContent:ProtocolContent) {
    public var baseInfo: BaseInfo ?= null
    public var controllableDeviceInfo:  ControllableDeviceInfo ?= null
    public var detectableDeviceInfo: DetectableDeviceInfo ?= null
    public var timerInfo: TimerInfo ?= null
    init {
        // If the base content has no sn, nothing is built and every field stays null.
        paraContent.baseContent?.sn?.let { sn ->
            paraContent.baseContent?.let { baseContent ->
                baseInfo = BaseInfo(baseContent)
            }
            paraContent.outputDevContent?.let { outputDevContent ->
                controllableDeviceInfo = ControllableDeviceInfo(sn,outputDevContent)
            }
            // Detectable info is built only when both input and base content are present.
            paraContent.inputDevContent?.let { inputDevContent ->
                paraContent.baseContent?.let { baseContent ->
                    detectableDeviceInfo = DetectableDeviceInfo(sn,baseContent,inputDevContent)
                }
            }
            paraContent.timerContent?.let { timerContent ->
                timerInfo = TimerInfo(timerContent)
            }
        }
    }
    public fun stringify(): String {
        return toString()
    }
    override fun toString(): String {
        val json1 = Json {
            prettyPrint = true
            // Fields that are null are left out of the JSON rather than written as null.
            explicitNulls = false
            encodeDefaults = true
            allowStructuredMapKeys = true
        }
        return json1.encodeToString<ParserResult>(this)
    }
}
