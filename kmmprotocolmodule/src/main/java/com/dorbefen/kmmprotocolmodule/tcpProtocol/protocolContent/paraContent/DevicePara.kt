/*
 * DevicePara holds one device's parameters, filled from a JSON protocol object by initialFromRaw.
 * The method first records the device type it is given, then looks up each protocol key in turn.
 * Hex-string values become Boolean lists through HexToolKit, and integer arrays and single
 * integers are stored as decoded. The paired-circuit status is unpacked two bits per circuit,
 * power-on status is mapped through OnOffStatus.fromRaw, and the version string is handed to a new
 * FirmwareVersion. A key that is absent leaves its field at whatever value it already had, so
 * calling the method again on a partial object only updates the keys present.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 设备参数
 */
@Serializable
class DevicePara {
    /**
     * 继电器安装
     */
    var rfInstall: List<Boolean>? = null

    /**
     * 属性编号
     */
    var index: Int? = null

    /**
     * 在线状态
     */
    var onlineStatus: List<Boolean>? = null

    /**
     * 继电器状态
     */
    var rlyStatus: List<Boolean>? = null

    /**
     * 继电器操作
     */
    var rlyAction: List<Boolean>? = null

    /**
     * 继电器屏蔽
     */
    var rlyMask: List<Boolean>? = null

    /**
     * LED状态
     */
    var ledStatus: List<Boolean>? = null

    /**
     * LED屏蔽
     */
    var ledMask: List<Boolean>? = null

    /**
     * 配对回路状态
     */
    var onOffStatus: List<OnOffStatus>? = null

    /**
     * 配对回路屏蔽
     */
    var onOffRlyMask: List<Boolean>? = null

    /**
     * 亮度操作
     */
    var brightAction: List<Boolean>? = null

    /**
     * 亮度屏蔽
     */
    var brightMask: List<Boolean>? = null

    /**
     * 色温操作
     */
    var tempAction: List<Boolean>? = null

    /**
     * 色温屏蔽
     */
    var tempMask: List<Boolean>? = null

    /**
     * 设备功能码
     */
    var functionCode: Int? = null

    /**
     * 设备功能码屏蔽
     */
    var functionCodeMask: List<Boolean>? = null

    /**
     * 调光百分比
     */
    var brightPercent: List<Int>? = null

    /**
     * 调光百分比屏蔽
     */
    var brightPercentMask: List<Boolean>? = null

    /**
     * 慢开慢关操作
     */
    var slowRlyAction: List<Boolean>? = null

    /**
     * 配置屏蔽
     */
    var confMask: List<Boolean>? = null

    /**
     * 上电时的调光百分比
     */
    var turnOnBrightPercent: List<Int>? = null

    /**
     * 上电方式
     */
    var turnOnMode: List<Int>? = null

    /**
     * 最小亮度
     */
    var minBrightPercent: List<Int>? = null

    /**
     * 调光速度
     */
    var brightAdjSpeed: List<Int>? = null

    /**
     * 开关时的调光速度
     */
    var onOffBrightAdjSpeed: List<Int>? = null

    /**
     * 滑动开灯速度
     */
    var slowlyOnBrightAdjSpeed: List<Int>? = null

    /**
     * 滑动关灯速度
     */
    var slowlyOffBrightAdjSpeed: List<Int>? = null

    /**
     * 上电状态
     */
    var powerOnStatus: List<OnOffStatus>? = null

    /**
     * 发指令后设备是否需要返回确认
     */
    var needAck: Int? = null

    /**
     * 设备类型
     */
    var devType: DeviceTypeSet? = null

    /**
     * 窗帘状态
     */
    var curtainAction: List<Int>? = null

    /**
     * 窗帘屏蔽
     */
    var curtainMask: List<Boolean>? = null

    /**
     * 控制参数
     */
    var para: List<Int>? = null

    /**
     * 控制参数屏蔽
     */
    var paraMask: List<Boolean>? = null

    /**
     * 面板地址
     */
    var panelAddr: List<Int>? = null

    /**
     * 面板开关
     */
    var panelAction: List<Int>? = null

    /**
     * 功率
     */
    var power: List<Int>? = null

    /**
     * 版本号
     */
    var ver: FirmwareVersion? = null

    /**
     * Each key follows the same chain: the JsonObject lookup gives null for a missing key, which
     * skips the rest of that chain. A present value is decoded to the expected Kotlin type. If a
     * value has the wrong JSON type, decodeFromJsonElement throws, and the method stops there with
     * every field before that key already assigned.
     */
    fun initialFromRaw(jsonObject: JsonObject, devType: DeviceTypeSet) {
        // devType comes from the caller, not from the JSON, and is assigned unconditionally, even
        // when the object carries none of the keys below.
        this.devType = devType

        // Relay-install flags arrive as a hex string, and HexToolKit.hexStringToBoolList turns it
        // into one Boolean per bit. The same decoding is used for every status, action and mask
        // field below that is read as a String.
        jsonObject[ProtocolKey.RfInstall.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            rfInstall = HexToolKit.hexStringToBoolList(it)
        }

        // index is read as a plain JSON number, not a hex string, and is stored unchanged.
        jsonObject[ProtocolKey.Index.raw]?.let {
            Json.decodeFromJsonElement<Int>(it)
        }?.let {
            index = it
        }

        jsonObject[ProtocolKey.OnlineStatus.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            onlineStatus = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.RlyStatus.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            rlyStatus = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.RlyAction.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            rlyAction = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.RlyMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            rlyMask = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.LedStatus.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            ledStatus = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.LedMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            ledMask = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.OnOffRlyMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            onOffRlyMask = HexToolKit.hexStringToBoolList(it)
        }

        // Unlike the other hex fields, this string is expanded with an explicit bit count of 16*4
        // = 64. The result is used only when hexStringToBoolList returns a non-null list.
        jsonObject[ProtocolKey.OnOffStatus.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let { str ->
            HexToolKit.hexStringToBoolList(str, 16*4)?.let {
                // The loop reads indices 0 through 63, so it relies on the decoded list holding at
                // least 64 entries.
                val onOffStatusNew = ArrayList<OnOffStatus>()
                // 每两个位表示一个回路的状态
                for (index in 0 until 16*4 step 2) {
                    // Each pair maps as follows: (false, false) gives Off, (true, false) gives On,
                    // (false, true) gives Follow, and (true, true) falls through to Reserve.
                    // Stepping by 2 over 64 bits yields exactly 32 entries. For example, pairs
                    // (true, false), (false, true) produce On, Follow for the first two circuits.
                    when {
                        !it[index] && !it[index+1] -> onOffStatusNew.add(OnOffStatus.Off)
                        it[index] && !it[index+1] -> onOffStatusNew.add(OnOffStatus.On)
                        !it[index] && it[index+1] -> onOffStatusNew.add(OnOffStatus.Follow)
                        else -> onOffStatusNew.add(OnOffStatus.Reserve)
                    }
                }
                // The finished list replaces onOffStatus as a whole, so no entries from an earlier
                // call remain.
                onOffStatus = onOffStatusNew.toList()
            }
        }

        jsonObject[ProtocolKey.BrightAction.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            brightAction = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.BrightMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            brightMask = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.TempAction.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            tempAction = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.TempMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            tempMask = HexToolKit.hexStringToBoolList(it)
        }

        // functionCode is a single JSON integer, while its mask on the next key is a hex string
        // decoded to Booleans.
        jsonObject[ProtocolKey.FunctionCode.raw]?.let {
            Json.decodeFromJsonElement<Int>(it)
        }?.let {
            functionCode = it
        }

        jsonObject[ProtocolKey.FunctionCodeMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            functionCodeMask = HexToolKit.hexStringToBoolList(it)
        }

        // Percent values are stored exactly as the JSON array gives them. No range check or
        // clamping is done here.
        jsonObject[ProtocolKey.BrightPercent.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            brightPercent = it
        }

        jsonObject[ProtocolKey.BrightPercentMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            brightPercentMask = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.SlowRlyAction.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            slowRlyAction = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.ConfMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            confMask = HexToolKit.hexStringToBoolList(it)
        }

        // The power-on brightness, turn-on mode, minimum brightness and the four speed lists below
        // are all integer arrays stored as decoded. Each is independent of the others, and their
        // lengths are not compared.
        jsonObject[ProtocolKey.TurnOnBrightPercent.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            turnOnBrightPercent = it
        }

        jsonObject[ProtocolKey.TurnOnMode.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            turnOnMode = it
        }

        jsonObject[ProtocolKey.MinBrightPercent.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            minBrightPercent = it
        }

        jsonObject[ProtocolKey.BrightAdjSpeed.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            brightAdjSpeed = it
        }

        jsonObject[ProtocolKey.OnOffBrightAdjSpeed.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            onOffBrightAdjSpeed = it
        }

        jsonObject[ProtocolKey.SlowlyOnBrightAdjSpeed.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            slowlyOnBrightAdjSpeed = it
        }

        jsonObject[ProtocolKey.SlowlyOffBrightAdjSpeed.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            slowlyOffBrightAdjSpeed = it
        }

        // Power-on status arrives as integer codes rather than packed bits. mapNotNull drops any
        // code for which OnOffStatus.fromRaw returns null, so the stored list can be shorter than
        // the JSON array, and later entries shift to earlier positions. For example, [1, 99, 0]
        // gives two entries if 99 has no mapping.
        jsonObject[ProtocolKey.PowerOnStatus.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            powerOnStatus = it.mapNotNull { OnOffStatus.fromRaw(it) }
        }

        // needAck is kept as the raw integer and is not converted to a Boolean here.
        jsonObject[ProtocolKey.NeedAck.raw]?.let {
            Json.decodeFromJsonElement<Int>(it)
        }?.let {
            needAck = it
        }

        // curtainAction is an integer array, whereas curtainMask on the next key is a hex string
        // turned into Booleans.
        jsonObject[ProtocolKey.CurtainAction.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            curtainAction = it
        }

        jsonObject[ProtocolKey.CurtainMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            curtainMask = HexToolKit.hexStringToBoolList(it)
        }

        // para and panelAddr, panelAction and power below are integer arrays stored without
        // conversion. paraMask is the only hex-string field among them.
        jsonObject[ProtocolKey.Para.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            para = it
        }

        jsonObject[ProtocolKey.ParaMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            paraMask = HexToolKit.hexStringToBoolList(it)
        }

        jsonObject[ProtocolKey.PanelAddr.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            panelAddr = it
        }

        jsonObject[ProtocolKey.PanelAction.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            panelAction = it
        }

        jsonObject[ProtocolKey.Power.raw]?.let {
            Json.decodeFromJsonElement<List<Int>>(it)
        }?.let {
            power = it
        }

        // A fresh FirmwareVersion is created whenever the key is present, replacing any earlier
        // ver object instead of updating it.
        jsonObject[ProtocolKey.Ver.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let { str ->
            ver = FirmwareVersion().also {
                // Its fields are filled from the raw version string, and it is assigned to ver
                // only after this call returns.
                it.initialFromString(str)
            }
        }
    }
}
