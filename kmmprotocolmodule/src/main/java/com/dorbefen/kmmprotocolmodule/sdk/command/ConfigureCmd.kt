/*
 * Builds configuration commands for one controllable appliance by reading sn, devType and
 * applianceIndex from a ControllableApplianceInfo and passing them, with the new setting, to
 * ConfigCmdCreator. Each builder is a @JvmStatic companion function, so Java code can call it on
 * the class directly. protocolVersion defaults to V2 and networkType to Cloud unless the caller
 * passes other values. The on/off builder always returns a command. Every other builder first
 * checks the device type with DeviceTypeClassify and returns null when the appliance does not
 * match, so callers must handle null before sending. No state is kept between calls.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.ConfigCmdCreator

/**
 * Has no instance state; all builders live in the companion object and can be called in any order.
 */
class ConfigureCmd {
    companion object {
        /**
         * 修改完整类型设备的开关状态
         */
        @JvmStatic
        fun modifyApplianceOnOffStatus(
            controllableApplianceInfo: ControllableApplianceInfo,
            onOffStatus: OnOffStatus,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // No device-type check here, so any appliance gets an on/off command, unlike the
            // nullable builders below.
            return ConfigCmdCreator.modifyApplianceOnOffStatus(
                controllableApplianceInfo.sn,
                controllableApplianceInfo.devType,
                controllableApplianceInfo.applianceIndex,
                onOffStatus,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * 修改灯最低亮度百分比
         */
        @JvmStatic
        fun modifyMinimumBrightPercent(
            controllableApplianceInfo: ControllableApplianceInfo,
            minBrightPercent: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData? {
            // Only dimmer types pass. A temperature lamp, for example, gets null here even though
            // modifyOnOffBrightAdjustSpeed accepts it. minBrightPercent is passed on as given,
            // with no range check in this method.
            return if (DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)) {
                ConfigCmdCreator.setMinBrightPercent(
                    controllableApplianceInfo.sn,
                    controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex,
                    minBrightPercent,
                    protocolVersion = protocolVersion,
                    networkType = networkType
                )
            } else null
        }

        /**
         * 修改灯开启时亮度百分比
         */
        @JvmStatic
        fun modifyTurnOnBrightPercent(
            controllableApplianceInfo: ControllableApplianceInfo,
            turnOnBrightPercent: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData? {
            // Same dimmer-only gate as modifyMinimumBrightPercent. turnOnBrightPercent goes to
            // ConfigCmdCreator unchanged, so any range rule lives there.
            return if (DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)) {
                ConfigCmdCreator.setTurnOnBrightPercent(
                    controllableApplianceInfo.sn,
                    controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex,
                    turnOnBrightPercent,
                    protocolVersion = protocolVersion,
                    networkType = networkType
                )
            } else null
        }

        /**
         * 修改色温灯开启参数
         */
        @JvmStatic
        fun modifyTemperatureLedTurnOnPara(
            controllableApplianceInfo: ControllableApplianceInfo,
            turnOnBrightPercent: Int,
            turnOnTemperaturePercent: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData? {
            // Only temperature-lamp types pass. The two percentages are forwarded positionally,
            // brightness first and then temperature, so swapping the arguments here would swap
            // them in the command.
            return if (DeviceTypeClassify.isTemperatureLampDevice(controllableApplianceInfo.devType)) {
                ConfigCmdCreator.setTempLedTurnOnPara(
                    controllableApplianceInfo.sn,
                    controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex,
                    turnOnBrightPercent,
                    turnOnTemperaturePercent,
                    protocolVersion = protocolVersion,
                    networkType = networkType
                )
            } else null
        }

        /**
         * 修改调光时间或色温灯亮度调节速度
         */
        @JvmStatic
        fun modifyOnOffBrightAdjustSpeed(
            controllableApplianceInfo: ControllableApplianceInfo,
            adjustSpeed: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData? {
            // Accepts either dimmers or temperature lamps. A type that matches both still yields
            // one command, and every other type yields null.
            return if (DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)
                || DeviceTypeClassify.isTemperatureLampDevice(controllableApplianceInfo.devType)
            ) {
                ConfigCmdCreator.setOnOffBrightAdjustSpeed(
                    controllableApplianceInfo.sn,
                    controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex,
                    adjustSpeed,
                    protocolVersion = protocolVersion,
                    networkType = networkType
                )
            } else null
        }

        /**
         * 设置RGB灯开机颜色
         */
        @JvmStatic
        fun modifyRGBDeviceTurnOnPara(
            controllableApplianceInfo: ControllableApplianceInfo,
            para: ParaStructure,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData? {
            // RGB and RGBW lamps share one creator, setRGBWTurnOnColor, and the ParaStructure is
            // passed through untouched. Any other type returns null.
            return if (DeviceTypeClassify.isRGBLampDevice(controllableApplianceInfo.devType)
                || DeviceTypeClassify.isRGBWLampDevice(controllableApplianceInfo.devType)
            ) {
                ConfigCmdCreator.setRGBWTurnOnColor(
                    controllableApplianceInfo.sn,
                    controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex,
                    para,
                    protocolVersion = protocolVersion,
                    networkType = networkType
                )
            } else null
        }
    }
}
