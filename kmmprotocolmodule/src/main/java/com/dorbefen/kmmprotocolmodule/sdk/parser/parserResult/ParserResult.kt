/*
 * Builds a serializable summary of one parsed protocol message from a ProtocolContent, copying
 * each present section into its own info object, and renders it as JSON. The constructor fills
 * sections independently, so any subset may be null.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class ParserResult {
    /** 2.0该设备的基本信息 */
    var baseInfo: BaseInfo? = null
    /** 3.0对该设备的控制信息，如果设备有输出设备 */
    var controllableDeviceInfo: ControllableDeviceInfo? = null
    /** 4.0对该设备的探测信息，如果设备有输入设备 */
    var detectableDeviceInfo: DetectableDeviceInfo? = null
    /** 5.0报文中的时间设备信息 */
    var timerInfo: TimerInfo? = null

    // Nothing is filled in unless the content carries a serial number
    constructor(paraContent: ProtocolContent) {
        val sn = paraContent.baseContent?.sn
        if (sn != null) {
            paraContent.baseContent?.let {
                baseInfo = BaseInfo(protocolContent = it)
            }
            paraContent.outputDevContent?.let {
                controllableDeviceInfo = ControllableDeviceInfo(
                    sn = sn,
                    outputDevContent = it
                )
            }
            // Detectable info needs both the input section and the base section, so a message with
            // inputs but no base content leaves this null.
            paraContent.inputDevContent?.let { inputDevContent ->
                paraContent.baseContent?.let { baseContent ->
                    detectableDeviceInfo = DetectableDeviceInfo(
                        sn = sn,
                        baseContent = baseContent,
                        inputDevContent = inputDevContent
                    )
                }
            }
            paraContent.timerContent?.let {
                timerInfo = TimerInfo(it)
            }
        }
    }

    /**
     * Same JSON as toString.
     */
    fun stringify():String{
        return this.toString()
    }

    override fun toString(): String {
        val json=Json { ignoreUnknownKeys = true }
        // Because encodeDefaults is off, sections still at their null default are omitted, so a
        // result without a serial number encodes as {}.
        return json.encodeToString(this)
    }
}
