/*
 * Holds one trigger entry of a device, identified by its serial number, device type and appliance
 * index, and is serializable. It is built either from those three values alone or from a parsed
 * TriggerPara. In the second case, boolean masks become lists of set indices, and the command
 * decides whether emergency and status flags are filled. createKey joins the identifying fields
 * into one lookup string.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TriggerPara
import kotlinx.serialization.Serializable

@Serializable
class DetectableApplianceInfo {
    var sn: String = ""
    /**
     * devType and applianceIndex have no initializer, so every constructor must assign them.
     */
    var devType: DeviceTypeSet
    var deviceIndex: Int? = null
    var applianceIndex: Int
    var subIndex: Int? = null
    var bindUserActionIndexList: List<Int>? = null
    var bindDetectableApplianceStatusList: List<DetectableApplianceStatus>? = null
    var activateDelay: Int? = null
    var status: Boolean? = null // GetTriggerAck 在 triggerStatus 中获取该数据
    var isEmergency: Boolean? = null
    var fwVersion: FirmwareVersion? = null
    @Deprecated("defaultActionList 已弃用")
    var defaultActionList: List<DefaultAction>? = null

    constructor(
        sn: String,
        devType: DeviceTypeSet,
        applianceIndex: Int,
    ) {
        this.sn = sn
        this.devType = devType
        this.applianceIndex = applianceIndex
    }

    /** 从 GetTriggerPara > Sub 中获取的参数 */
    constructor(
        sn: String,
        cmd: Cmd,
        triggerPara: TriggerPara,
        triggerStatus: List<Boolean>?,
        noDisableTrigger: List<Boolean>?,
        fwVersion: FirmwareVersion?
    ) {
        this.sn = sn
        this.fwVersion = fwVersion
        this.devType = triggerPara.inputDeviceType
        this.deviceIndex = triggerPara.inputDeviceIndex
        this.applianceIndex = triggerPara.triggerIndex
        this.subIndex = triggerPara.subIndex
        this.activateDelay = triggerPara.delay
        // A null mask leaves the list null, and an all-false mask gives an empty list. For
        // example, mask [false, true, true] gives [1, 2].
        triggerPara.userActionMask?.let { mask ->
            // mask 转为 index
            val bindActionIndexListValid = mutableListOf<Int>()
            for (index in mask.indices) {
                if (mask[index]) bindActionIndexListValid.add(index)
            }
            this.bindUserActionIndexList = bindActionIndexListValid.toList()
        }

        triggerPara.defaultActionMask?.let { mask ->
            // mask 转为 index
            val defaultActionListValid = mutableListOf<DefaultAction>()
            for (index in mask.indices) {
                // Set bits for which DefaultAction.fromRaw returns null are dropped, so the list
                // can be shorter than the number of set bits.
                if (mask[index]) DefaultAction.fromRaw(index)?.let {
                    defaultActionListValid.add(it)
                }
            }
            this.defaultActionList = defaultActionListValid.toList()
        }

        // Both triggerMask and the TriggerPara's own triggerStatus must be non-null, otherwise the
        // list stays null. This triggerStatus is not the constructor argument of the same name.
        // For example, mask [true, false, true] with status [true] gives (0, true) and (2, false).
        triggerPara.triggerMask?.let { triggerMask ->
            triggerPara.triggerStatus?.let { triggerStatus ->
                // triggerMask 转为 index
                val detectableApplianceStatusList = mutableListOf<DetectableApplianceStatus>()
                for (index in triggerMask.indices) {
                    if (triggerMask[index]) {
                        val detectableApplianceStatus = if (index < triggerStatus.size) {
                            DetectableApplianceStatus(
                                index,
                                triggerStatus[index]
                            )
                        } else {
                            // 超出 triggerStatus 长度时状态视为 false
                            DetectableApplianceStatus(index, false)
                        }
                        detectableApplianceStatusList.add(detectableApplianceStatus)
                    }
                }
                this.bindDetectableApplianceStatusList = detectableApplianceStatusList.toList()
            }
        }
        // For any other command, isEmergency and status stay null. Under GetTriggerAck they also
        // stay null when applianceIndex, taken from triggerIndex, falls outside the given list.
        if (cmd == Cmd.GetTriggerAck) {
            val index = applianceIndex
            // ACK 从 noDisableTrigger 获取 trigger 是否为 emergency
            noDisableTrigger?.let { fromNoDisableTrigger ->
                if (index < fromNoDisableTrigger.size) {
                    this.isEmergency = fromNoDisableTrigger[index]
                }
            }

            // ACK 从 triggerStatus 获取 trigger 状态
            triggerStatus?.let { fromTriggerStatus ->
                if (index < fromTriggerStatus.size) {
                    this.status = fromTriggerStatus[index]
                }
            }
        }
    }

    /**
     * Reads the current field values, so changing sn, devType or applianceIndex later gives a
     * different key.
     */
    internal fun createKey() = createKey(sn, devType, applianceIndex)

    companion object {
        // 静态方法：生成唯一的键
        internal fun createKey(sn: String, devType: DeviceTypeSet, applianceIndex: Int): String {
            // The parts are joined with no separator. For example, sn "A1", raw 2 and index 13
            // give "A1213".
            return "$sn${devType.raw}$applianceIndex"
        }
    }
}
