package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.ControlCmdCreator

/**
 * Thin wrappers over ControlCmdCreator: each checks the appliance's device type with
 * DeviceTypeClassify first and returns null when the type does not fit the requested action
 * instead of building a command.
 */
class ControlCmd {
    enum class ControlAction {
        On,
        Off
    }

    companion object {
        /**
         *    SDK 命令外层 Api - 对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关
         *
         *  功能描述：对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关
         *
         *  @param sn                  设备 sn   类型：String
         *  @param deviceType          电器类型   类型：String   约束：电器类型必须是具备继电器控制能力的设备。
         *  @param jackIndex           输出位索引值 类型：Int 约束：表示 sn 指向的设备的第 index 个电器。
         *  @param controlAction       关或开   类型：ControlAction 值：[ ControlAction.On ，ControlAction.Off]
         *  @param protocolVersion     操作电器的 “协议版本号”，若不填，则默认值是 V2。
         *  @param networkType         操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
         *  @return  若 deviceType 无法识别 或者 （sn，deviceType，jackIndex 指定的电器不具备可控制能力） 返回 null；其他情况返回 有效 CommandData；
         */
        @JvmStatic
        fun controlApplianceCmd(
            sn: String, deviceType: String, jackIndex: Int, controlAction: ControlAction,
            protocolVersion:ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null
            // An unrecognised deviceType string makes fromRaw return null, so no command is built
            // and null is returned without further checks.
            DeviceTypeSet.fromRaw(deviceType)?.let {
                val targetAppliance = ControllableApplianceInfo(sn, it, jackIndex)
                // Delegates to the overload below, so the controllable check is applied there as
                // well.
                cmdData = controlApplianceCmd(targetAppliance, controlAction, protocolVersion, networkType)
            }
            return cmdData
        }

        /**
         *    SDK 命令外层 Api - 对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关
         *
         *  功能描述：对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关
         *
         *  @param controllableApplianceInfo  结构体对象，参见参数说明。
         *  @param controlAction       关或开   类型：ControlAction 值：[ ControlAction.On ，ControlAction.Off]
         *  @param protocolVersion     操作电器的 “协议版本号”，若不填，则默认值是 V2。
         *  @param networkType         操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
         *  @return  若（sn，deviceType，jackIndex 指定的电器不具备可控制能力） 返回 null；其他情况返回 有效 CommandData；
         */
        @JvmStatic
        fun controlApplianceCmd(controllableApplianceInfo: ControllableApplianceInfo, controlAction: ControlAction,
                                protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null
            // The protocol layer takes a boolean for the relay state: On maps to true, Off to
            // false.
            val onOff:Boolean = when(controlAction) {
                ControlAction.On -> {
                    true
                }
                ControlAction.Off -> {
                    false
                }
            }
            // Only controllable device types get a command; any other type returns null, so
            // callers must handle null even for a valid sn.
            if (DeviceTypeClassify.isControllableDevice (controllableApplianceInfo.devType)) {
                cmdData = ControlCmdCreator.controlApplianceOnOff(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, onOff, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }

        /**
        *    SDK 命令外层 Api - 对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关(参数为列表 数组中允许多种类型 以及同一型号 多个输出位
        *
        *  功能描述：对参数中的 sn 和 applianceIndex 指向的电器进行继电器开关
        *
        *  @param controllableApplianceInfoList   存有多个结构体对象  参见参数说明。
        *  @param controlAction       关或开   类型：ControlAction 值：[ ControlAction.On ，ControlAction.Off]
        *  @param protocolVersion     操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param networkType         操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 返回有效 命令 dataModel组；
                 */
        @JvmStatic
        fun controlApplianceGroupCmd(controllableApplianceInfoList: List<ControllableApplianceInfo>,
                                     controlAction: ControlAction,
                                     protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                     networkType: ENetworkType = ENetworkType.Cloud): List<CommandData> {
            // An empty input list, or one with no controllable entries, returns an empty list
            // rather than null.
            val cmdDataList:MutableList<CommandData> = mutableListOf()
            val onOff:Boolean = when(controlAction) {
                ControlAction.On -> {
                    true
                }
                ControlAction.Off -> {
                    false
                }
            }

            //整理设备的sn的群组
            val snSet = mutableSetOf<String>()
            // Set of sns in first-seen order; the outer loop runs once per distinct sn, so the
            // returned list is grouped by sn in the order the sns first appear in the input.
            controllableApplianceInfoList.forEach {
                snSet.add(it.sn)
            }
            val controllableApplianceInfoListTemp:MutableList<ControllableApplianceInfo> = controllableApplianceInfoList.toMutableList()
            snSet.forEach {
                //根据sn 过滤相同sn
                val controllableApplianceInfoListForOneSN:MutableList<ControllableApplianceInfo> = mutableListOf()
                controllableApplianceInfoListTemp.forEach { controllableApplianceInfo ->
                    if (controllableApplianceInfo.sn == it) {
                        controllableApplianceInfoListForOneSN.add(controllableApplianceInfo)
                    }
                }
                // Removing this sn's entries keeps later passes from rescanning them; each sn is
                // visited once anyway because snSet holds no duplicates, so this only shrinks the
                // list scanned for the next sn.
                controllableApplianceInfoListTemp.removeAll(controllableApplianceInfoListForOneSN)
                //存入相同 sn 的电器组 分别识别其中 可组指令的电器类型
                val deviceTypeGroupSet = mutableSetOf< DeviceTypeSet>()
                controllableApplianceInfoListForOneSN.forEach { controllableApplianceInfo ->
                    deviceTypeGroupSet.add(controllableApplianceInfo.devType)
                }

                deviceTypeGroupSet.forEach { deviceTypeSet ->
                    val controllableApplianceInfoListForOneDeviceType:MutableList<ControllableApplianceInfo> = mutableListOf()
                    controllableApplianceInfoListForOneSN.forEach { controllableApplianceInfo ->
                        if (deviceTypeSet == controllableApplianceInfo.devType && DeviceTypeClassify.isControllableDevice(controllableApplianceInfo.devType)) {
                            controllableApplianceInfoListForOneDeviceType.add(controllableApplianceInfo)
                        }
                    }
                    // An empty group must not reach the indexing below, since element 0 of an
                    // empty list would throw.
                    if (controllableApplianceInfoListForOneDeviceType.size > 0) {
                        // Entries already turned into a command are dropped from the per-sn list;
                        // entries of non-controllable types stay in it but are never used.
                        controllableApplianceInfoListForOneSN.removeAll(controllableApplianceInfoListForOneDeviceType)

                        val firstObject = controllableApplianceInfoListForOneDeviceType[0]
                        val applianceIndexSet = mutableSetOf< Int>()
                        controllableApplianceInfoListForOneDeviceType.forEach { controllableApplianceInfo ->
                            applianceIndexSet.add(controllableApplianceInfo.applianceIndex)
                        }
                        // One command per (sn, device type): the first entry supplies sn and
                        // devType, and indexes are the deduplicated set, so a jack listed twice is
                        // sent once and the order of indexes follows first appearance.
                        cmdDataList.add(ControlCmdCreator.controlApplianceGroupOnOff(firstObject.sn, firstObject.devType, applianceIndexSet.toList(), onOff, protocolVersion = protocolVersion, networkType = networkType))
                    }
                }
            }
            return cmdDataList
        }

        /**
        *   SDK 命令外层 Api - 对参数中的 sn 和 applianceIndex 指向的电器进行可调控的继电器（包含RGB灯…）参数调节
        *
        *  功能描述：对参数中的 sn 和 applianceIndex 指向的电器进行可调控的继电器（包含RGB灯…）参数调节
        *  @param controllableApplianceInfo  结构体对象，参见参数说明。
        *  @param para  参数对象 参见参数说明。
        *  @param protocolVersion      操作电器的 “协议版本号”，默认值 V2（默认值即可）。
        *  @param networkType          操作电器的 “网络通道”，默认值：Cloud（默认值即可）。
        *  @return 若不符合条件 返回null；其他情况返回 有效 可调光灯参数命令 ；
             */
        @JvmStatic
        fun adjustableLightControlCmd(controllableApplianceInfo: ControllableApplianceInfo,
                                      para: ParaStructure,
                                      protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                      networkType: ENetworkType = ENetworkType.Cloud) : CommandData?{
            var cmdData:CommandData? = null

            // The branches are checked in order dimmer, temperature lamp, RGB/RGBW, and the first
            // match wins; a type matching none returns null.
            if (DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)) {
                //可调光灯
                cmdData = ControlCmdCreator.brightAdjust(controllableApplianceInfo.sn, controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex, para.rawValue.toInt(), protocolVersion = protocolVersion, networkType = networkType)
            } else if (DeviceTypeClassify.isTemperatureLampDevice(controllableApplianceInfo.devType)) {
                //冷暖灯
                cmdData = ControlCmdCreator.temperatureParaAdjust(controllableApplianceInfo.sn, controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex, para.getTemperatureLampBright().toInt(), para.getTemperatureLampTemp().toInt(), protocolVersion = protocolVersion, networkType = networkType)
            } else if (DeviceTypeClassify.isRGBLampDevice(controllableApplianceInfo.devType) ||
                DeviceTypeClassify.isRGBWLampDevice(controllableApplianceInfo.devType)) {
                //RGB或RGBW灯类
                cmdData = ControlCmdCreator.rgbwParaAdjust(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, para, protocolVersion = protocolVersion, networkType = networkType)
            }

            return cmdData
        }


        /**
        *   SDK 命令外层 Api -   对参数中的 sn 指向的红外转发器设备进行红外控制指令控制
        *
        *  功能描述：对参数中的 sn 指向的红外转发器设备进行红外控制指令控制
        *
        *  @param controllableApplianceInfo  结构体对象，参见参数说明。
        *  @param irCmd  红外命令
        *  @param irIndex  红外电器索引
        *  @param protocolVersion    操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param networkType        操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 若（sn，deviceType，jackIndex 指定的电器不是红外设备） 返回 null；其他情况返回 有效 命令 dataModel；
             */
        @JvmStatic
        fun irControlCmd(controllableApplianceInfo: ControllableApplianceInfo, irCmd: ParaStructure.IrCmd, irIndex: Int,
                         protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                         networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var  cmdData:CommandData? = null
            // Non-IR device types return null; irIndex and irCmd are passed through unchanged,
            // with no range check here.
            if (DeviceTypeClassify.isIRDevice(controllableApplianceInfo.devType)) {
                cmdData = ControlCmdCreator.irControl(controllableApplianceInfo.sn, controllableApplianceInfo.devType,controllableApplianceInfo.applianceIndex, irCmd, irIndex, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }

        /**
        *   SDK 命令外层 Api -  对参数中的 sn 指向的窗帘设备进行非定位窗帘控制
        *
        *  功能描述：对参数中的 sn 指向的窗帘设备进行非定位窗帘控制
        *
        *  @param controllableApplianceInfo  结构体对象，参见参数说明。
        *  @param  curtainAction  窗帘开关停参数   类型：ParaStructure.CurtainAction
        *  @param  protocolVersion  操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param  networkType  操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 若电器不是非定位窗帘设备 返回 null；其他情况返回有效 命令 dataModel；
             */
        @JvmStatic
        fun curtainControlCmd(controllableApplianceInfo: ControllableApplianceInfo, curtainAction: ParaStructure.CurtainAction,
                              protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                              networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null
            // Only curtains without positioning qualify; a positioning curtain returns null here
            // and must use the location-based calls below.
            if (DeviceTypeClassify.isCurtainWithoutLocationDevice(controllableApplianceInfo.devType)) {
                cmdData = ControlCmdCreator.curtainControl(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, curtainAction, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }

        /**
        *   SDK 命令外层 Api -  对参数中的 sn 指向的窗帘设备进行定位窗帘隐藏百分比调整
        *
        *  功能描述：对参数中的 sn 指向的窗帘设备进行定位窗帘隐藏百分比调整
        *
        *  @param controllableApplianceInfo  结构体对象，参见参数说明。
        *  @param  curtainLocationPercentage  定位窗帘关闭百分比
        *  @param  protocolVersion  操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param  networkType  操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 若电器不是定位窗帘设备 返回 null；其他情况返回有效 命令 dataModel；
             */
        @JvmStatic
        fun curtainWithLocationPercentageControlCmd(controllableApplianceInfo: ControllableApplianceInfo,
                                                    curtainLocationPercentage: Int,
                                                    protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                                    networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null

            // The percentage is passed through unchanged; its range is not checked here.
            if (DeviceTypeClassify.isCurtainWithLocationDevice(controllableApplianceInfo.devType)) {
                cmdData = ControlCmdCreator.curtainWithLocationPercentageControl(controllableApplianceInfo.sn, controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex, curtainLocationPercentage, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }

        /**
        *   SDK 命令外层 Api - 对参数中的 sn 指向的窗帘设备进行定位窗帘动作控制
        *
        *  功能描述：对参数中的 sn 指向的窗帘设备进行定位窗帘动作控制
        *
        *  @param  controllableApplianceInfo  结构体对象，参见参数说明。
        *  @param  curtainWithLocAction  定位窗帘参数   类型：ParaStructure.CurtainWithLocAction
        *  @param  protocolVersion       操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param  networkType  操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 若电器不是定位窗帘设备 返回 null；其他情况返回有效 命令 dataModel；
             */
        @JvmStatic
        fun curtainWithLocationActionControlCmd(controllableApplianceInfo: ControllableApplianceInfo,
                                                curtainWithLocAction: ParaStructure.CurtainWithLocAction,
                                                protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                                networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null
            // Shares the same type check as the percentage call, so both positioning curtain
            // actions accept the same device types.
            if (DeviceTypeClassify.isCurtainWithLocationDevice(controllableApplianceInfo.devType)) {
                cmdData = ControlCmdCreator.curtainWithLocationActionControl(controllableApplianceInfo.sn, controllableApplianceInfo.devType,
                    controllableApplianceInfo.applianceIndex, curtainWithLocAction, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }

        /**
        *   SDK 命令外层 Api -  激活主机上 applianceIndex 指向的感应检测电器
        *
        *  功能描述：激活主机上 applianceIndex 指向的感应检测电器
        *  @param detectableApplianceInfo   结构体对象，参见参数说明。
        *  @param  protocolVersion  操作电器的 “协议版本号”，若不填，则默认值是 V2。
        *  @param  networkType  操作电器的 “网络通道”，若不填，则默认值是 Cloud（默认值即可）。
        *  @return 若 devType 为空 或者 指定的电器不是感应检测电器 返回 null；其他情况返回 有效 CommandData
             */
        @JvmStatic
        fun activateDetectableApplianceCmd(detectableApplianceInfo: DetectableApplianceInfo,
                                           protocolVersion:ProtocolVersion = ProtocolVersion.V2,
                                           networkType: ENetworkType = ENetworkType.Cloud): CommandData? {
            var cmdData:CommandData? = null
            val devTypeSet = detectableApplianceInfo.devType
            // devType can be null for a detectable appliance; in that case null is returned before
            // any classification.
            if (devTypeSet == null) {
                return cmdData
            }
            val applianceIndex: Int = detectableApplianceInfo.applianceIndex
            if (DeviceTypeClassify.isInputDetectDevice(devTypeSet)) {
                // Unlike the other commands, the device type is not passed on: activation is built
                // from sn and appliance index only.
                cmdData = ControlCmdCreator.activateTrigger(detectableApplianceInfo.sn, applianceIndex, protocolVersion = protocolVersion, networkType = networkType)
            }
            return cmdData
        }
    }
}
