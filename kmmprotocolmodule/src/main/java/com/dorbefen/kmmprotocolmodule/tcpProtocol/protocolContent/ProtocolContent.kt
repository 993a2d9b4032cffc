/*
 * Models the payload of a protocol message as four optional sections: base header data, timers,
 * output devices and input devices. Each section is a nested serializable class with nullable
 * fields. Each section's internal isNotEmpty reports whether any of its fields was set. Only
 * presence is tested, so a field holding an empty list still counts as content.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProductionID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.DevicePara
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV1
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TriggerPara
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.UserActionPara

import java.util.HashMap

import kotlinx.serialization.Serializable

/**
 * All sections default to null, so a decoder can fill only the sections present in the input and
 * leave the rest null.
 */
@Serializable
class ProtocolContent {
    /** 基础参数 */
    var baseContent: BaseContent? = null

    /** 定时参数 */
    var timerContent: TimerContent? = null

    /** 输出设置参数 */
    var outputDevContent: OutputDevContent? = null

    /** 输入设置参数 */
    var inputDevContent: InputDevContent? = null

    @Serializable
    class BaseContent {
        /** 设备序列号 */
        var sn: String? = null

        /**序列号**/
        var seq: Long? = null

        /**数据包类型**/
        var cmd: Cmd? = null

        /**服务域名**/
        var serviceDomain: String? = null

        /** 协议版本 **/
        var protocolVersion: ProtocolVersion = ProtocolVersion.V1

        /** 厂商ID **/
        var factoryID: FactoryID? = null

        /** 产品ID **/
        var productionID: ProductionID? = null

        /** 硬件ID **/
        var hardwareID: Int? = null

        /**固件路径**/
        var fwPath: String? = null

        /**固件版本**/
        var fwVersion: FirmwareVersion? = null

        /**配置版本**/
        var confVer: Int? = null

        /**设备故障**/
        var failure: Int? = null

        /**判断是否为空**/
        internal fun isNotEmpty(): Boolean {
            // Returns true as soon as any one listed field is non-null. protocolVersion is not
            // checked because it always holds a value (V1 by default), so a freshly created
            // BaseContent returns false.
            return sn != null || seq != null || cmd != null || serviceDomain != null ||
                    factoryID != null || productionID != null || hardwareID != null ||
                    fwPath != null || fwVersion != null || confVer != null || failure != null
        }

    }

    /**
     * Per-device flags and parameters are kept as separate lists, and nothing here checks that
     * their lengths match.
     */
    @Serializable
    class InputDevContent {
        var inputDeviceIndex: Int? = null
        var inputDeviceInstalled: List<Boolean>? = null
        var triggerStatus: List<Boolean>? = null
        var noDisableTrigger: List<Boolean>? = null
        var triggerInstalled: List<Boolean>? = null
        var triggerParaList: List<TriggerPara>? = null
        var actionInstalled: List<Boolean>? = null
        var userActionParaList: List<UserActionPara>? = null
        var ver: FirmwareVersion? = null

        /**判断是否为空**/
        internal fun isNotEmpty(): Boolean {
            // Applies the same null-only test over all nine fields, so a list with no elements
            // still makes the section count as present.
            return inputDeviceIndex != null ||
                    inputDeviceInstalled != null ||
                    triggerStatus != null ||
                    noDisableTrigger != null ||
                    triggerInstalled != null ||
                    triggerParaList != null ||
                    actionInstalled != null ||
                    userActionParaList != null ||
                    ver != null
        }

    }

    /**
     * devParaMap is keyed by DeviceTypeSet, so each device type holds at most one DevicePara, and
     * putting a second value for the same key replaces the first.
     */
    @Serializable
    class OutputDevContent {
        /**输出设备在线情况**/
        var outputDeviceInstalled: List<Boolean>? = null

        /** 设备参数 */
        var devParaMap: HashMap<DeviceTypeSet, DevicePara>? = null

        /**判断是否为空**/
        internal fun isNotEmpty(): Boolean {
            // True if either the installed list or the parameter map is set, even when the map has
            // no entries.
            return outputDeviceInstalled != null ||
                    devParaMap != null
        }

    }

    /**
     * The V1 and V2 timer lists are separate fields, and nothing here stops both from being set at
     * once.
     */
    @Serializable
    class TimerContent {
        /** 定时器参数V1 */
        var timerParaV1List: List<TimerParaV1>? = null

        /** 定时器参数V2 */
        var timerParaV2List: List<TimerParaV2>? = null

        /**是否在线**/
        var timerInstalled: List<Boolean>? = null

        /**需要删除设定的定时器序号**/
        var deletedTimerIndexList: List<Int>? = null

        /**判断是否为空**/
        internal fun isNotEmpty(): Boolean {
            // A deletedTimerIndexList on its own is enough to mark the timer section as non-empty.
            return timerParaV1List != null ||
                    timerParaV2List != null ||
                    timerInstalled != null ||
                    deletedTimerIndexList != null
        }
    }

}
