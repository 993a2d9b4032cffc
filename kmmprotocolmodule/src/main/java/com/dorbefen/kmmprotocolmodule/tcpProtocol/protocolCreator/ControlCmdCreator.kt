/*
 * Turns app-level control requests into encoded command payloads for a device identified by serial
 * number. Each builder method draws a fresh sequence number and writes a JSON object with the
 * serial, sequence, factory id and command name. Most methods then add a nested object, keyed by
 * the device type's raw name, whose fields come from a per-action JSON builder. The method
 * serializes that object to a string, passes it through Util.encode with the chosen protocol
 * version and network type, and returns the sequence alongside the encoded result. Calls share no
 * state, so each can be made independently in any order.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class ControlCmdCreator {

    companion object {
        /**
         * Builds a Set command that switches one appliance, chosen by applianceIndex, on when
         * action is true and off when it is false. factoryID, protocolVersion and networkType
         * default to WILINK, V2 and Cloud, so Kotlin callers usually pass only the first four
         * arguments.
         */
        @JvmStatic
        fun controlApplianceOnOff(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            action: Boolean,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // The same seq value is written into the JSON and returned in CommandData, so a reply
            // carrying this seq can be matched to the command that caused it.
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // The appliance fields go into a child object whose key is deviceTypeSet.raw, not
                // into the top level. The builder is invoked with this JsonObjectBuilder and
                // writes its fields straight into that child.
                putJsonObject(deviceTypeSet.raw) {
                    ControlApplianceOnOffJsonBuilder(applianceIndex, action)(this)
                }
            }.let {
                // Uses the default Json instance, so the string has no pretty-printing and keeps
                // the keys in the order they were put.
                Json.encodeToString(it)
            }
            // Util.encode receives the JSON text, not the JsonObject, so any change to key order
            // or formatting above reaches the encoder as is.
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Group variant of the on/off command: the whole applianceIndexList and a single action go
         * to one builder, so all listed appliances get the same on or off state in one command.
         */
        @JvmStatic
        fun controlApplianceGroupOnOff(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndexList: List<Int>,
            action: Boolean,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    ControlApplianceGroupOnOffJsonBuilder(applianceIndexList, action)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends a brightness level for one appliance. brightPercent is handed to the builder
         * unchanged, with no range check in this method.
         */
        @JvmStatic
        fun brightAdjust(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            brightPercent: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    BrightAdjustJsonBuilder(applianceIndex, brightPercent)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends brightness and colour temperature together, both as percentages passed through
         * unchecked to the builder.
         */
        @JvmStatic
        fun temperatureParaAdjust(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            brightPercent: Int,
            temperaturePercent: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    TemperatureParaAdjustJsonBuilder(applianceIndex, brightPercent, temperaturePercent)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends colour channel values. Which channels are sent, and in what order, depends on
         * deviceTypeSet, as chosen below.
         */
        @JvmStatic
        fun rgbwParaAdjust(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            para: ParaStructure,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            // The list order is the order the builder receives, so it must not be rearranged. For
            // SonRGBLED the list is [Red, Green, Blue, Bright], four values. For SonRGBWLED W is
            // added as a fifth value after Bright.
            val paraList = when (deviceTypeSet) {
                DeviceTypeSet.SonRGBLED -> {
                    listOf(
                        para.getColor(ParaStructure.RgbwType.Red),
                        para.getColor(ParaStructure.RgbwType.Green),
                        para.getColor(ParaStructure.RgbwType.Blue),
                        para.getColor(ParaStructure.RgbwType.Bright)
                    )
                }
                DeviceTypeSet.SonRGBWLED -> {
                    listOf(
                        para.getColor(ParaStructure.RgbwType.Red),
                        para.getColor(ParaStructure.RgbwType.Green),
                        para.getColor(ParaStructure.RgbwType.Blue),
                        para.getColor(ParaStructure.RgbwType.Bright),
                        para.getColor(ParaStructure.RgbwType.W)
                    )
                }
                else -> {
                    // Any other device type gets an empty list. The command is still built and
                    // encoded, with the nested object filled from that empty list.
                    listOf()
                }
            }
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    RgbwParaAdjustJsonBuilder(applianceIndex, paraList)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends an infrared command to one appliance. irIndex is passed to the builder next to the
         * irCmd value.
         */
        @JvmStatic
        fun irControl(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            irCmd: ParaStructure.IrCmd,
            irIndex: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    IrControlJsonBuilder(applianceIndex, irCmd, irIndex)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends a curtain movement given as a ParaStructure.CurtainAction, with no target
         * position.
         */
        @JvmStatic
        fun curtainControl(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            curtainAction: ParaStructure.CurtainAction,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    CurtainControlJsonBuilder(applianceIndex, curtainAction)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Moves a position-aware curtain to locationPercentage. The value is passed through
         * without any range check here.
         */
        @JvmStatic
        fun curtainWithLocationPercentageControl(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            locationPercentage: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    CurtainWithLocationPercentageControlJsonBuilder(applianceIndex, locationPercentage)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Sends a movement to a position-aware curtain using the separate CurtainWithLocAction
         * type, not the CurtainAction used by curtainControl.
         */
        @JvmStatic
        fun curtainWithLocationActionControl(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            curtainAction: ParaStructure.CurtainWithLocAction,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val cmdRaw = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                putJsonObject(deviceTypeSet.raw) {
                    CurtainWithLocationActionControlJsonBuilder(applianceIndex, curtainAction)(this)
                }
            }.let {
                Json.encodeToString(it)
            }
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Builds a DoTrigger command to run the trigger at triggerIndex. It takes no
         * deviceTypeSet, so the JSON is flat, with no nested device object.
         */
        @JvmStatic
        fun activateTrigger(
            sn: String,
            triggerIndex: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            val seq = Util.randomSeq()
            val para = ActivateTriggerPara(
                sn,
                seq,
                factoryID.raw,
                Cmd.DoTrigger.raw,
                triggerIndex
            )
            // Unlike the other methods, the keys here come from ActivateTriggerPara's property
            // names, not from ProtocolKey. Renaming a property changes the key sent in the
            // command.
            val cmdRaw = Json.encodeToString(para)
            return CommandData(seq, Util.encode(cmdRaw, protocolVersion, networkType))
        }

        /**
         * Serialized by the kotlinx plugin in constructor order, giving the keys sn, seq,
         * factoryID, cmd and triggerIndex. factoryID and seq are Ints, so they are written as JSON
         * numbers.
         */
        @Serializable
        data class ActivateTriggerPara(
            val sn: String,
            val seq: Int,
            val factoryID: Int,
            val cmd: String,
            val triggerIndex: Int
        )
    }

}
