/*
 * Holds one linkage trigger condition and fills it either from a ten-element raw number list or
 * from a JSON object. initialFromRawList reads fixed positions, resolves the device type code
 * through DeviceTypeUtil and DeviceTypeSet, and expands numeric masks into boolean lists with
 * HexToolKit. initialFromRawJsonObject sets only the fields whose keys are present. Both methods
 * write the same fields, so whichever runs last wins for any field it sets.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 联动单个条件编辑类
 */

@Serializable
class TriggerPara {
    var inputDeviceIndex: Int? = null

    /**
     * Stays Unknown unless the raw-list type code resolves; the JSON path never changes it.
     */
    var inputDeviceType: DeviceTypeSet = DeviceTypeSet.Unknown

    var triggerIndex = 0

    // 输入设备子ID
    var subIndex: Int? = null

    var userActionMask: List<Boolean>? = null

    var defaultActionMask: List<Boolean>? = null

    var triggerStatus: List<Boolean>? = null

    var triggerMask: List<Boolean>? = null

    // 触发时延
    var delay: Int? = null

    /**
     * Expects positions 0–9 in this order: device index, type code, trigger index, sub ID, two
     * action mask halves, default action mask, status, trigger mask and delay.
     */
    fun initialFromRawList(triggerParaRawList: List<Long>) {
        // Any other length returns early and leaves every field as it was.
        if (triggerParaRawList.size != 10) {
            return
        }
        inputDeviceIndex = triggerParaRawList[0].toInt()
        // If either lookup yields null, the previous inputDeviceType is kept.
        DeviceTypeUtil.findDeviceTypeString(triggerParaRawList[1].toInt())?.let {
            DeviceTypeSet.fromRaw(it)?.run {
                inputDeviceType = this
            }
        }

        triggerIndex = triggerParaRawList[2].toInt()
        subIndex = triggerParaRawList[3].toInt()
        // 两个32位行为掩码拼接为一个64位列表
        val actionMask0BoolList = HexToolKit.longToBoolList(triggerParaRawList[4].toULong(),32)
        val actionMask1BoolList = HexToolKit.longToBoolList(triggerParaRawList[5].toULong(),32)
        val actionMaskBoolList = mutableListOf<Boolean>()
        actionMaskBoolList.addAll(0, actionMask0BoolList)
        // Index 4 fills entries 0–31 and index 5 fills entries 32–63. Inserting at index 32 needs
        // the first list to hold at least 32 entries, or it throws.
        actionMaskBoolList.addAll(32, actionMask1BoolList)
        userActionMask = actionMaskBoolList.toList()
        defaultActionMask = HexToolKit.longToBoolList(triggerParaRawList[6].toULong())
        triggerStatus = HexToolKit.longToBoolList(triggerParaRawList[7].toULong())
        triggerMask = HexToolKit.longToBoolList(triggerParaRawList[8].toULong())
        delay = triggerParaRawList[9].toInt()
    }


    /**
     * Missing keys, and hex strings that hexStringToBoolList rejects with null, keep the current
     * values. subIndex and inputDeviceType are not read here. A value of the wrong JSON type makes
     * decodeFromJsonElement throw.
     */
    fun initialFromRawJsonObject(jsonObject: JsonObject) {
        jsonObject[ProtocolKey.InputDeviceIndex.raw]?.let {
            Json.decodeFromJsonElement<Long>(it)
        }?.run {
            // toInt keeps the low 32 bits, so 4294967297 becomes 1.
            inputDeviceIndex = this.toInt()
        }
        jsonObject[ProtocolKey.TriggerIndex.raw]?.let {
            Json.decodeFromJsonElement<Long>(it)
        }?.run {
            triggerIndex = this.toInt()
        }

        jsonObject[ProtocolKey.ActionMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.run {
            HexToolKit.hexStringToBoolList(this)?.let {
                userActionMask = it
            }
        }

        jsonObject[ProtocolKey.DefaultActionMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.run {
            HexToolKit.hexStringToBoolList(this)?.let {
                defaultActionMask = it
            }
        }

        jsonObject[ProtocolKey.TriggerStatus.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.run {
            HexToolKit.hexStringToBoolList(this)?.let {
                triggerStatus = it
            }
        }
        jsonObject[ProtocolKey.TriggerMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.run {
            HexToolKit.hexStringToBoolList(this)?.let {
                triggerMask = it
            }
        }

        jsonObject[ProtocolKey.Delay.raw]?.let {
            Json.decodeFromJsonElement<Long>(it)
        }?.run {
            delay = this.toInt()
        }
    }
}
