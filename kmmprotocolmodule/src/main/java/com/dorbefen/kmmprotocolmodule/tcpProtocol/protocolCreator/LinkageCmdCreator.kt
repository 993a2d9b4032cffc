/*
 * Builds the JSON command strings that configure a device's linkage and triggers. Each method
 * follows the same path. It draws a random sequence number and turns every boolean list into a hex
 * string with HexToolKit. It packs these values, the factory id and a fixed command code into a
 * matching @Serializable parameter class, encodes that class to JSON, then passes the JSON to
 * Util.encode with the chosen protocol version and network type. The methods share no state, so
 * they can be called in any order. Each returns the sequence number together with the encoded
 * string.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.jvm.JvmStatic

/**
 * Holds no instance members; everything lives in the companion object.
 */
class LinkageCmdCreator {

    companion object {
        /**
         * AddAction
         *
         * @param applianceActionList 办公设备的状态，true表示开机，false表示关机
         * @param applianceMaskList 哪些办公设备参与到联动里，true表示参与，false表示不参与
         * @param paraList 操作参数
         */
        @JvmStatic
        fun addAction(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceActionList: List<Boolean>,
            applianceMaskList: List<Boolean>,
            paraList: List<Long>,
            paraMaskList: List<Boolean>,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // An unknown device type set does not stop the build: when no number is found, devType
            // falls back to 0 and the command is still produced.
            val deviceTypeNum = DeviceTypeUtil.findDeviceTypeNumber(deviceTypeSet.raw) ?: 0
            // The same seq goes into the JSON payload and into the returned CommandData, so the
            // caller can match the device's reply to this request.
            val seq = Util.randomSeq()
            // Action and mask lists are encoded separately and are not checked against each other
            // for length. paraList goes out as a plain JSON number array, while paraMask becomes a
            // hex string.
            val para = AddActionPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.AddAction.raw,
                devType = deviceTypeNum,
                rlyAction = HexToolKit.boolListToHexString(applianceActionList),
                rlyMask = HexToolKit.boolListToHexString(applianceMaskList),
                para = paraList,
                paraMask = HexToolKit.boolListToHexString(paraMaskList)
            )
            // The default Json instance is used, so each property name of AddActionPara becomes
            // the JSON key exactly as written.
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            // Util.encode receives the JSON text, not the object, so any wrapping it applies for
            // the version and network type sits around this serialized payload.
            return CommandData(seq, cmdString)
        }

        /**
         * The property names here are the keys sent to the device, so renaming one changes the
         * message format. No property has a default value, so every field is always written.
         */
        @Serializable
        data class AddActionPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val devType: Int,
            val rlyAction: String,
            val rlyMask: String,
            val para: List<Long>,
            val paraMask: String
        )

        /**
         * 设置触发器的触发联动动作的动作
         *
         * @param triggerIndex 触发器编号，从0开始
         * @param triggerStatusList 是否触发，来判断是否执行该触发器的预设操作
         */
        @JvmStatic
        fun setTriggerAction(
            sn: String,
            triggerIndex: Int,
            userActionMaskList: List<Boolean>,
            triggerStatusList: List<Boolean>,
            triggerMaskList: List<Boolean>,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            /**
             * A new seq is drawn on every call, so rebuilding the same trigger action yields a
             * different seq.
             */
            val seq = Util.randomSeq()
            /**
             * triggerIndex is copied unchanged and is zero-based. userActionMaskList is sent under
             * the key actionMask, and the status and mask lists are encoded as separate hex
             * strings.
             */
            val para = SetTriggerActionPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.SetTriggerAction.raw,
                triggerIndex = triggerIndex,
                actionMask = HexToolKit.boolListToHexString(userActionMaskList),
                triggerStatus = HexToolKit.boolListToHexString(triggerStatusList),
                triggerMask = HexToolKit.boolListToHexString(triggerMaskList),
            )
            /**
             * Encoded with the same default Json configuration as the other builders, so the field
             * order follows SetTriggerActionPara.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * Wire format for the SetTriggerAction command. It carries one trigger index plus three
         * hex-encoded bit sets.
         */
        @Serializable
        data class SetTriggerActionPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val triggerIndex: Int,
            val actionMask: String,
            val triggerStatus: String,
            val triggerMask: String
        )


        /**
         * 设置（默认动作）
         *
         * @param triggerIndex 触发器编号，从0开始
         * @param defaultActionMaskList 哪些位要设置，都设置从1开始
         */
        @JvmStatic
        fun setTriggerDefaultAction(
            sn: String,
            triggerIndex: Int,
            defaultActionMaskList: List<Boolean>,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            /**
             * Same seq handling as the other builders: one value is used for both the payload and
             * the result.
             */
            val seq = Util.randomSeq()
            /**
             * Only one bit set is sent here. defaultActionMaskList is hex-encoded into
             * defaultActionMask for the given triggerIndex.
             */
            val para = SetTriggerDefaultActionPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.SetTriggerDefaultAction.raw,
                triggerIndex = triggerIndex,
                defaultActionMask = HexToolKit.boolListToHexString(defaultActionMaskList)
            )
            /**
             * The JSON keys come from SetTriggerDefaultActionPara.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * Wire format for the SetTriggerDefaultAction command.
         */
        @Serializable
        data class SetTriggerDefaultActionPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val triggerIndex: Int,
            val defaultActionMask: String
        )


        /**
         * 设置（触发后下次触发的延迟时间：单位为秒）
         *
         * @param triggerIndex 触发器编号，从0开始
         * @param delaySecond 延迟时间，单位秒，0代表没延迟，一直可以触发
         */
        @JvmStatic
        fun setTriggerDelay(
            sn: String,
            triggerIndex: Int,
            delaySecond: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            /**
             * The returned seq identifies this delay request.
             */
            val seq = Util.randomSeq()
            /**
             * delaySecond is sent unchanged under the key delay. There is no range check, so the
             * caller must supply a sensible seconds value; 0 means the trigger can fire again
             * without waiting.
             */
            val para = SetTriggerDelayPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.SetTriggerDelay.raw,
                triggerIndex = triggerIndex,
                delay = delaySecond
            )
            /**
             * The resulting JSON carries triggerIndex and delay as plain integers.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * Wire format for SetTriggerDelay. The delay field is in seconds.
         */
        @Serializable
        data class SetTriggerDelayPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val triggerIndex: Int,
            val delay: Int
        )


        /**
         * 设置（哪些触发器不禁用）
         *
         * @param emergencyTriggerList 哪些触发器不禁用，从0开始
         */
        @JvmStatic
        fun setEmergencyTrigger(
            sn: String,
            emergencyTriggerList: List<Boolean>,
            triggerMaskList: List<Boolean>,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            /**
             * The seq is generated before the payload is built so that it can be embedded in it.
             */
            val seq = Util.randomSeq()
            /**
             * The command code is SetNoDisableTrigger, and emergencyTriggerList is sent under the
             * key noDisableTrigger. triggerMaskList is sent alongside it under triggerMask.
             */
            val para = SetEmergencyTriggerPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.SetNoDisableTrigger.raw,
                noDisableTrigger = HexToolKit.boolListToHexString(emergencyTriggerList),
                triggerMask = HexToolKit.boolListToHexString(triggerMaskList)
            )
            /**
             * Encoded the same way as the other trigger commands.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * Wire format for SetNoDisableTrigger. Both fields are hex strings built from boolean
         * lists.
         */
        @Serializable
        data class SetEmergencyTriggerPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val noDisableTrigger: String,
            val triggerMask: String
        )

        /**
         * 设置（触发器状态）
         */
        @JvmStatic
        fun setTriggerStatus(
            sn: String,
            triggerStatusList: List<Boolean>,
            triggerMaskList: List<Boolean>,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            /**
             * The seq is shared between the payload and the returned CommandData.
             */
            val seq = Util.randomSeq()
            /**
             * No trigger index is sent. The status list and mask list together describe all
             * triggers in one message.
             */
            val para = SetTriggerStatusPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.SetTriggerStatus.raw,
                triggerStatus = HexToolKit.boolListToHexString(triggerStatusList),
                triggerMask = HexToolKit.boolListToHexString(triggerMaskList)
            )
            /**
             * The JSON keys come from SetTriggerStatusPara.
             */
            val cmdRaw = Json.encodeToString(para)
            val cmdString =
                Util.encode(cmdRaw, protocolVersion, networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * Wire format for SetTriggerStatus. Both the status and the mask are hex strings built
         * from boolean lists.
         */
        @Serializable
        data class SetTriggerStatusPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val triggerStatus: String,
            val triggerMask: String
        )
    }
}
