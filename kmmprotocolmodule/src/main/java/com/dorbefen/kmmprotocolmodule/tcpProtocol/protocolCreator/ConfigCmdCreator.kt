/*
 * Builds "Set" configuration commands that change one appliance's settings on a device identified
 * by its serial number. Each public method follows the same steps: draw a random seq, put the
 * serial number, seq, factory ID and the Set command into a JSON envelope, and nest the
 * command-specific body under the key named by the device type. The envelope is then serialized to
 * text, passed to Util.encode for the chosen protocol version and network type, and returned
 * together with the seq as CommandData. The private helpers at the bottom of the file supply the
 * nested bodies, one helper per public method.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Has no instance state or members; every command is reached through the companion object, so
 * nothing needs to be constructed or shared between calls.
 */
class ConfigCmdCreator {

    companion object {
        /**
         * 开/关单个回路
         * @param sn                        device sn code
         * @param applianceIndex            0 or 1 or 2 ...
         * @param onOffStatus               target on off status
         * @param factoryID                 factory ID
         * @param networkType               network type
         * @param protocolVersion           protocol version
         * @return                          command data(seq and cmd)
         */
        @JvmStatic
        fun modifyApplianceOnOffStatus(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            onOffStatus: OnOffStatus,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // A new seq is drawn on every call, even for identical arguments. The same value is
            // written into the JSON and returned in CommandData, so the two always match.
            val seq = Util.randomSeq()
            // buildJsonObject keeps insertion order, so the serialized text lists the serial
            // number, seq, factory ID and command first and the device-type body last.
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // The body sits under deviceTypeSet.raw, so the same device type both names the
                // sub-object and is passed into the builder. The envelope ends up with five keys:
                // four scalars and this one nested object.
                putJsonObject(
                    deviceTypeSet.raw, applianceOnOffStatusJson(
                        applianceIndex = applianceIndex,
                        deviceTypeSet = deviceTypeSet,
                        onOffStatus = onOffStatus
                    )
                )
            }
            // Uses the default Json instance, so the text is compact, with no pretty printing. The
            // explicit JsonObject type argument selects its serializer.
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            // Encoding depends on both protocolVersion and networkType. Calling with only sn,
            // deviceTypeSet, applianceIndex and onOffStatus encodes with the defaults V2 and Cloud
            // and tags the payload as WILINK.
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)

            // The seq is returned unencoded alongside the encoded string, so a caller can read it
            // without decoding cmdString.
            return CommandData(seq = seq, cmdString = cmdString)
        }

        /**
         * 设置传感器最小有效亮度
         * @param sn                 device sn code
         * @param applianceIndex     0 or 1 or 2 ...
         * @param minBrightPercent   range 0~100
         * @param factoryID          factory ID
         * @param networkType        default is Cloud
         * @param protocolVersion    protocol version
         * @return                   command data(seq and cmd)
         */
        @JvmStatic
        fun setMinBrightPercent(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            minBrightPercent: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // minBrightPercent is not checked against the documented 0~100 range here; the
                // value reaches the body builder exactly as given.
                putJsonObject(
                    deviceTypeSet.raw, setMinBrightPercentJson(
                        applianceIndex = applianceIndex,
                        minBrightPercent = minBrightPercent
                    )
                )
            }
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            // This is the same encoding step as the on/off command, so changes to protocol version
            // or network type handling affect every command in this class alike.
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)
            return CommandData(seq = seq, cmdString = cmdString)
        }

        /**
         * 设置开灯后目标亮度
         * @param sn                device sn code
         * @param applianceIndex    0 or 1 or 2 ...
         * @param networkType       default is Cloud
         * @return                  command data(seq and cmd)
         */
        @JvmStatic
        fun setTurnOnBrightPercent(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            turnOnBrightPercent: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // turnOnBrightPercent is forwarded unchanged. Unlike the on/off and RGBW bodies,
                // this builder is not given the device type; only the surrounding key carries it.
                putJsonObject(
                    deviceTypeSet.raw, setTurnOnBrightPercentJson(
                        applianceIndex = applianceIndex,
                        turnOnBrightPercent = turnOnBrightPercent
                    )
                )
            }
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)
            // The arguments are positional here, so the first must stay the seq and the second the
            // encoded string. Swapping them would still compile only if both have the same type.
            return CommandData(seq, cmdString)
        }

        /**
         * 设置Temp-Led开灯后参数
         * @param sn                        device sn code
         * @param applianceIndex            0 or 1 or 2 ...
         * @param turnOnBrightPercent       range 0~100
         * @param turnOnTemperaturePercent  range 0~100
         * @param networkType               default is Cloud
         * @return                          command data(seq and cmd)
         */
        @JvmStatic
        fun setTempLedTurnOnPara(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            turnOnBrightPercent: Int,
            turnOnTemperaturePercent: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // Brightness and temperature travel together in one body. Both are documented as
                // 0~100, and neither is checked before being passed on.
                putJsonObject(
                    deviceTypeSet.raw, setTempLedTurnOnParaJson(
                        applianceIndex = applianceIndex,
                        turnOnBrightPercent = turnOnBrightPercent,
                        turnOnTemperaturePercent = turnOnTemperaturePercent
                    )
                )
            }
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * 设置RGBW开灯后参数
         * @param sn                device sn code
         * @param applianceIndex    0 or 1 or 2 ...
         * @param para              light parameter
         * @param networkType       default is Cloud
         * @return                  command data(seq and cmd)
         */
        @JvmStatic
        fun setRGBWTurnOnColor(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            para: ParaStructure,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // The whole ParaStructure is handed to the builder together with the device type,
                // so how the colour fields are laid out is decided there, not in this method.
                putJsonObject(
                    deviceTypeSet.raw, setRGBWTurnOnColorJson(
                        applianceIndex = applianceIndex,
                        para = para,
                        deviceTypeSet = deviceTypeSet
                    )
                )
            }
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)
            return CommandData(seq, cmdString)
        }

        /**
         * 切换开关亮度调节模式 or 手动调节最大值
         * @param sn                device sn code
         * @param applianceIndex    0 or 1 or 2 ...
         * @param adjustSpeed       values range 0~255
         * @param networkType       default is Cloud
         * @return                  command data(seq and cmd)
         */
        @JvmStatic
        fun setOnOffBrightAdjustSpeed(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            adjustSpeed: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)
                put(ProtocolKey.Cmd.raw, Cmd.Set.raw)
                // adjustSpeed is documented as 0~255 but is passed on as a plain Int without any
                // check, so out-of-range values reach the body builder unchanged.
                putJsonObject(
                    deviceTypeSet.raw, setOnOffBrightAdjustSpeedJson(
                        applianceIndex = applianceIndex,
                        adjustSpeed = adjustSpeed
                    )
                )
            }
            val cmdRaw = Json.encodeToString<JsonObject>(jsonObject)
            val cmdString = Util.encode(cmdRaw, protocolVersion = protocolVersion, eNetworkType = networkType)
            // Like the other methods, this produces one command per call; changing several
            // appliances means making one call per appliance index.
            return CommandData(seq, cmdString)
        }


    }
}

/**
 * This helper and the ones below are file-private adapters. Each maps one public method's named
 * arguments onto the constructor of its builder, and its return type is inferred from that
 * builder. The on/off body also receives the device type.
 */
private fun applianceOnOffStatusJson(applianceIndex: Int, deviceTypeSet: DeviceTypeSet, onOffStatus: OnOffStatus) =
    ModifyApplianceOnOffStatusJsonBuilder(applianceIndex, deviceTypeSet, onOffStatus)

/**
 * Receives only the index and percent; the device type is applied by the caller as the enclosing
 * key.
 */
private fun setMinBrightPercentJson(applianceIndex: Int, minBrightPercent: Int) =
    SetMinBrightPercentJsonBuilder(applianceIndex, minBrightPercent)

/**
 * The argument order here is index first, then brightness, and it must match the builder's
 * parameter order.
 */
private fun setTurnOnBrightPercentJson(applianceIndex: Int, turnOnBrightPercent: Int) =
    SetTurnOnBrightPercentJsonBuilder(applianceIndex, turnOnBrightPercent)

/**
 * Brightness comes before temperature in the builder call, so swapping these two Int arguments
 * would compile but change the command.
 */
private fun setTempLedTurnOnParaJson(applianceIndex: Int, turnOnBrightPercent: Int, turnOnTemperaturePercent: Int) =
    SetTempLedTurnOnParaJsonBuilder(applianceIndex, turnOnBrightPercent, turnOnTemperaturePercent)

/**
 * The RGBW adapter puts the device type last, unlike the on/off adapter, where it comes second;
 * keep each call site's named arguments aligned with its signature.
 */
private fun setRGBWTurnOnColorJson(applianceIndex: Int, para: ParaStructure, deviceTypeSet: DeviceTypeSet) =
    SetRGBWTurnOnColorJsonBuilder(applianceIndex, para, deviceTypeSet)

/**
 * This is the last adapter; adding a new command means adding a public method above and a matching
 * adapter here.
 */
private fun setOnOffBrightAdjustSpeedJson(applianceIndex: Int, adjustSpeed: Int) =
    SetOnOffBrightAdjustSpeedJsonBuilder(applianceIndex, adjustSpeed)
