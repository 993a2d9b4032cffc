/*
 * Turns app-level linkage settings into protocol `CommandData` objects through
 * `LinkageCmdCreator`. Every function reads only its arguments, so there is no shared state and
 * calls can come in any order. Index values (appliance slots, trigger slots, default actions) are
 * first turned into boolean lists by `HexToolKit` and then passed to the creator as action, status
 * or mask lists. `addUserActionListCmd` groups user actions by device type and can return several
 * commands. The detectable-device functions each return a single nullable command for one trigger
 * device. Protocol version and network type default to V2 and Cloud throughout.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DefaultAction
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.LinkageCmdCreator
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlin.jvm.JvmStatic

/**
 * The class has no fields or instances of its own; every builder lives in the companion and is
 * exposed to Java as a static method.
 */
class LinkageCmd {
    companion object {
        @JvmStatic
        fun addUserActionListCmd(
            sn: String,
            bindApplianceInfoList: List<UserActionInfoNew>,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): List<CommandData> {
            // Collects the output, with one command per RGB/RGBW action and one per other
            // device-type group; it stays empty when the input is empty or every group is skipped.
            val bindUserActionListCmdDataList = mutableListOf<CommandData>()
            //按照应用设备类型进行筛选
            val bindApplianceInfoClassifyList =
                mutableListOf<List<UserActionInfoNew>>() //按照应用设备类型进行分类（排序）后的绑定设备信息
            // A set, so each device type yields exactly one group however often it appears in the
            // input.
            val deviceTypeSet = mutableSetOf<DeviceTypeSet>() //支持的设备类型集合
            for (bindApplianceInfo in bindApplianceInfoList) {
                deviceTypeSet.add(bindApplianceInfo.devTypeSet)
            }

            // A working copy that shrinks as groups are taken out, leaving the caller's list
            // untouched.
            val bindApplianceInfoListRaw = bindApplianceInfoList.toMutableList()
            //根据支持的设备类型集合，划分不同设备类型的用户行为
            for (deviceTypeSetValid in deviceTypeSet) {
                val bindApplianceInfoForOneDeviceTypeList = mutableListOf<UserActionInfoNew>()
                for (bindApplianceInfo in bindApplianceInfoListRaw) {
                    if (bindApplianceInfo.devTypeSet == deviceTypeSetValid) {
                        bindApplianceInfoForOneDeviceTypeList.add(bindApplianceInfo)
                    }
                }
                // Each group is built from a type that occurs in the input, so it always holds at
                // least one entry.
                bindApplianceInfoClassifyList.add(bindApplianceInfoForOneDeviceTypeList)
                // Taking matched entries out means later types scan fewer items; the result would
                // be the same without it, because each entry matches only one type.
                bindApplianceInfoListRaw.removeAll(bindApplianceInfoForOneDeviceTypeList)
            }

            //针对不同设备类型进行命令创建
            for (bindApplianceInfoListForOneDevice in bindApplianceInfoClassifyList) {
                // Safe to index here, since every group is non-empty; all entries in a group share
                // this device type.
                val firstObject = bindApplianceInfoListForOneDevice[0]
                val deviceType = firstObject.devTypeSet
                //是否为带参数设备
                val isDeviceWithPara = DeviceWithParaCheck(deviceType)

                // Input-detect device groups produce no command at all.
                if (DeviceTypeClassify.isInputDetectDevice(deviceType)) {
                    continue
                }

                // RGB and RGBW lamps get one command per action, unlike the other types, which are
                // merged into one command per group.
                if (
                    DeviceTypeClassify.isRGBLampDevice(deviceType) ||
                    DeviceTypeClassify.isRGBWLampDevice(deviceType)
                ) {
                    // The mask comes from this single action's appliance index and also serves as
                    // the parameter mask.
                    for (bindApplianceInfo in bindApplianceInfoListForOneDevice) {
                        val applianceMaskList =
                            HexToolKit.indexToBoolList(bindApplianceInfo.applianceIndex)
                        // When the action is off, the action list is the single `false` value
                        // instead of the mask-derived list.
                        val applianceActionList = if (bindApplianceInfo.action) {
                            applianceMaskList
                        } else {
                            listOf(false)
                        }

                        // Parameter order is red, green, blue, brightness. This gives 4 values for
                        // RGB and 5 for RGBW, where white is appended after them.
                        val paraRawValueList = mutableListOf(
                            bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Red)
                                .toLong(),
                            bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Green)
                                .toLong(),
                            bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Blue)
                                .toLong(),
                            bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Bright)
                                .toLong()
                        )
                        // The extra W value is added only for RGBW lamps, so the parameter count
                        // follows the device type.
                        if (DeviceTypeClassify.isRGBWLampDevice(deviceType)) {
                            paraRawValueList.add(
                                bindApplianceInfo.para.getColor(ParaStructure.RgbwType.W)
                                    .toLong()
                            )
                        }

                        val commandData = LinkageCmdCreator.addAction(
                            sn = sn,
                            deviceTypeSet = deviceType,
                            applianceActionList = applianceActionList,
                            applianceMaskList = applianceMaskList,
                            paraList = paraRawValueList,
                            paraMaskList = applianceMaskList,
                            protocolVersion = protocolVersion,
                            networkType = networkType
                        )
                        // Appended in input order within the group, so the commands follow the
                        // order of the original list.
                        bindUserActionListCmdDataList.add(commandData)
                    }
                } else {
                    // These four lists collect the whole group so it can be sent as one command
                    // with combined masks.
                    val paraRawValueList = mutableListOf<Long>()
                    val paraMaskIndexList = mutableListOf<Int>()
                    val indexList = mutableListOf<Int>()
                    val actionIndexList = mutableListOf<Int>()

                    // Entries are walked in the order set by `UserActionIndexComparator`, which
                    // fixes the order of values in `paraRawValueList`.
                    for (userActionInfo in bindApplianceInfoListForOneDevice.sortedWith(
                        UserActionIndexComparator())) {
                        // Every entry enters the appliance mask, but only entries with `action ==
                        // true` enter the action list. For example, index 2 on and index 5 off
                        // give indexList [2,5] and actionIndexList [2].
                        indexList.add(userActionInfo.applianceIndex)
                        if (userActionInfo.action) {
                            actionIndexList.add(userActionInfo.applianceIndex)
                        }
                        // For devices with parameters, each entry contributes its raw value. For
                        // other devices, only entries whose raw value equals the OnOff action
                        // contribute a value and set a parameter-mask index; all other entries add
                        // nothing to either list.
                        if (isDeviceWithPara()) {
                            //带参数设备参数 都是有效位，直接下发
                            paraRawValueList.add(userActionInfo.para.rawValue.toLong())
                        } else {
                            //不带参数的设备只有 开关 状态
                            if (userActionInfo.para.rawValue == ParaStructure.ParaAction.OnOff.raw.toULong()) {
                                paraMaskIndexList.add(userActionInfo.applianceIndex)
                                paraRawValueList.add(userActionInfo.para.rawValue.toLong())
                            }
                        }
                    }

                    // Action and mask lists are built from index lists, so their positions come
                    // from appliance indexes, not from where entries sit in the list.
                    val applianceActionList = HexToolKit.indexListToBoolList(actionIndexList)
                    val applianceMaskList = HexToolKit.indexListToBoolList(indexList)

                    // Devices with parameters reuse the full appliance mask. Other devices mask
                    // only the OnOff entries recorded above.
                    val paraMaskList = if (isDeviceWithPara()) {
                        applianceMaskList
                    } else {
                        HexToolKit.indexListToBoolList(paraMaskIndexList)
                    }

                    val commandData = LinkageCmdCreator.addAction(
                        sn = sn,
                        deviceTypeSet = deviceType,
                        applianceActionList = applianceActionList,
                        applianceMaskList = applianceMaskList,
                        paraList = paraRawValueList,
                        paraMaskList = paraMaskList,
                        protocolVersion = protocolVersion,
                        networkType = networkType
                    )
                    bindUserActionListCmdDataList.add(commandData)
                }
            }

            // Groups appear in the set's iteration order, and input-detect groups leave nothing
            // behind.
            return bindUserActionListCmdDataList
        }


        /**
         * Binds a detectable (trigger) device to a set of user actions and the trigger statuses
         * that fire them, producing one command addressed to the trigger device's sn.
         */
        @JvmStatic
        fun bindUserActionListAndDetectableApplianceStatusListCmd(
            detectableApplianceInfo: DetectableApplianceInfo,
            userActionIndexList: List<Int>,
            detectableApplianceStatusList: List<DetectableApplianceStatus>,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData? {
            // Each index in `userActionIndexList` is marked in the mask of user actions that this
            // trigger runs.
            val userActionMaskList = HexToolKit.indexListToBoolList(userActionIndexList)
            //处理触发条件
            val triggerIndexList = mutableListOf<Int>()
            val triggerStatusIndexList = mutableListOf<Int>()
            // Every status entry goes into the trigger mask, but only entries with `status ==
            // true` go into the status list. For example, (1,true) and (3,false) give mask indexes
            // [1,3] and status indexes [1].
            for (detectableApplianceStatus in detectableApplianceStatusList) {
                triggerIndexList.add(detectableApplianceStatus.applianceIndex)
                if (detectableApplianceStatus.status) {
                    triggerStatusIndexList.add(detectableApplianceStatus.applianceIndex)
                }
            }

            val triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
            val triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)

            // The result is whatever the creator returns, possibly null; nothing here checks it.
            return LinkageCmdCreator.setTriggerAction(
                sn = detectableApplianceInfo.sn,
                triggerIndex = detectableApplianceInfo.applianceIndex,
                userActionMaskList = userActionMaskList,
                triggerStatusList = triggerStatusList,
                triggerMaskList = triggerMaskList,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * Sets the enabled status of one detectable device, where the mask covers only that
         * device's own index.
         */
        @JvmStatic
        fun modifyDetectableDeviceStatus(detectableApplianceInfo: DetectableApplianceInfo,
                                         status: Boolean,
                                         protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                                         networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData? {
            val triggerMaskBoolList = HexToolKit.indexToBoolList(detectableApplianceInfo.applianceIndex)
            // True reuses the device-index list so its masked bit is set. False sends the list
            // built from 0UL, which clears the masked position.
            val triggerStatusBoolList = if (status) {
                HexToolKit.indexToBoolList(detectableApplianceInfo.applianceIndex)
            } else {
                HexToolKit.longToBoolList(0UL)
            }

            return LinkageCmdCreator.setTriggerStatus(
                sn = detectableApplianceInfo.sn,
                triggerStatusList = triggerStatusBoolList,
                triggerMaskList = triggerMaskBoolList,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * Replaces the default actions a trigger runs with those in `defaultActionList`, each
         * placed in the mask by its `raw` value.
         */
        @JvmStatic
        fun modifyDetectableDeviceTriggeredDefaultAction(detectableApplianceInfo: DetectableApplianceInfo,
                                      defaultActionList: List<DefaultAction>,
                                      protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                                      networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData? {

            // Duplicate actions map to the same index; an empty list produces the list built from
            // no indexes.
            val defaultActionMaskBoolList = HexToolKit.indexListToBoolList(defaultActionList.map { it.raw })

            return LinkageCmdCreator.setTriggerDefaultAction(
                sn = detectableApplianceInfo.sn,
                triggerIndex = detectableApplianceInfo.applianceIndex,
                defaultActionMaskList = defaultActionMaskBoolList,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * Forwards the delay to the creator unchanged. No range or sign check is made here, so any
         * limits are left to `setTriggerDelay`.
         */
        @JvmStatic
        fun modifyDetectableDeviceTriggeredDelay(detectableApplianceInfo: DetectableApplianceInfo,
                                                 delaySeconds: Int,
                                                 protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                                                 networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData? {

            return LinkageCmdCreator.setTriggerDelay(
                sn = detectableApplianceInfo.sn,
                triggerIndex = detectableApplianceInfo.applianceIndex,
                delaySecond = delaySeconds,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * Works like `modifyDetectableDeviceStatus`, but it sets the emergency-trigger flag for
         * the device's index.
         */
        @JvmStatic
        fun modifyDetectableDeviceEmergencyStatus(detectableApplianceInfo: DetectableApplianceInfo,
                                                  emergencyStatus: Boolean,
                                                  protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                                                  networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData? {
            val triggerMaskBoolList = HexToolKit.indexToBoolList(detectableApplianceInfo.applianceIndex)
            // True sets the device's own masked position, and false sends the list built from 0UL
            // for that position.
            val emergencyTriggerBoolList = if (emergencyStatus) {
                HexToolKit.indexToBoolList(detectableApplianceInfo.applianceIndex)
            } else {
                HexToolKit.longToBoolList(0UL)
            }

            return LinkageCmdCreator.setEmergencyTrigger(
                sn = detectableApplianceInfo.sn,
                emergencyTriggerList = emergencyTriggerBoolList,
                triggerMaskList = triggerMaskBoolList,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }
    }

    /**
     * One requested action for an appliance slot. As a data class it compares by value, which
     * `removeAll` above relies on when taking grouped entries out of the working copy.
     */
    data class UserActionInfoNew(val devTypeSet: DeviceTypeSet, val applianceIndex: Int, val action: Boolean, val para: ParaStructure)

}
