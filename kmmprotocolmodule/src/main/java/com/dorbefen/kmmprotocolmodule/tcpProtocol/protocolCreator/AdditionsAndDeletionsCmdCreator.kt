/*
 * Builds encoded commands that start or stop a device scan, pair a 433/meter-analyzer device, or
 * delete a device. Each builder draws a fresh sequence number and puts it in a JSON payload,
 * either from a serializable data class or from a hand-built JSON object. It hands the JSON text
 * to Util.encode with the protocol version and network type, and returns the same sequence number
 * beside the encoded bytes in a CommandData. The class holds no state, so the builders can be
 * called in any order.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class AdditionsAndDeletionsCmdCreator {
    companion object {
        /**开始扫描设备
         */
        @JvmStatic
        fun startDeviceScan(
            sn: String,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // Drawn once per call and used both inside the payload and in the returned
            // CommandData, so the caller holds the value that identifies this command.
            val seq = Util.randomSeq()
            val para = DeviceScanPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.RfScan.raw,
            )
            // The generated serializer uses the property names sn, seq, factoryID and cmd as JSON
            // keys, so renaming a property changes the wire format.
            val protocolContent = Json.encodeToString(DeviceScanPara.serializer(), para)
            val cmdECB = Util.encode(protocolContent, protocolVersion, networkType)
            return CommandData(seq, cmdECB)
        }

        /**
         * Shared by startDeviceScan and stopDeviceScan; the two payloads differ only in cmd
         * (RfScan or RfCancel).
         */
        @Serializable
        data class DeviceScanPara(
            val sn: String, //设备的SN
            val seq: Int, //命令序号，用于确定当前命令
            val factoryID: Int,
            val cmd: String,
        )


        /**结束扫描设备
         */
        @JvmStatic
        fun stopDeviceScan(
            sn: String,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            /**
             * Same payload shape as the start scan, with RfCancel as the command.
             */
            val para = DeviceScanPara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.RfCancel.raw,
            )
            val protocolContent = Json.encodeToString(DeviceScanPara.serializer(), para)
            val cmdECB = Util.encode(protocolContent, protocolVersion, networkType)
            return CommandData(seq, cmdECB)
        }


        /**删除设备
         */
        @JvmStatic
        fun deleteDevice(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            deviceIndex: Int,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()

            // Built by hand rather than from a data class because the keys depend on the device
            // class, and in one branch the key is the device type's own raw string.
            val jsonObject = buildJsonObject {
                put(ProtocolKey.Sn.raw, sn)
                put(ProtocolKey.Seq.raw, seq)
                put(ProtocolKey.FactoryID.raw, factoryID.raw)

                // 输入检测设备按索引删除，其余设备以设备类型为键、索引数组为值删除
                if (DeviceTypeClassify.isInputDetectDevice(deviceTypeSet)) {
                    put(ProtocolKey.Cmd.raw, Cmd.DelInputDevice.raw)
                    put(ProtocolKey.InputDeviceIndex.raw, deviceIndex)
                } else {
                    put(ProtocolKey.Cmd.raw, Cmd.RfDel.raw)
                    // The array's key is deviceTypeSet.raw, and a DeleteDeviceJsonBuilder made
                    // from deviceIndex fills it by being invoked with this array builder as its
                    // argument.
                    putJsonArray(deviceTypeSet.raw) {
                        DeleteDeviceJsonBuilder(deviceIndex)(this)
                    }
                }
            }
            // Serializes the JsonObject, keeping the keys in the order they were put: sn, seq,
            // factoryID, cmd, then the index field or the array.
            val protocolContent = Json.encodeToString(jsonObject)
            val cmdECB = Util.encode(protocolContent, protocolVersion, networkType)
            return CommandData(seq, cmdECB)
        }


        /**添加433/抄表分析仪设备（配对）
         */
        @JvmStatic
        fun addRF433Device(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            factoryID: FactoryID = FactoryID.WILINK,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            val seq = Util.randomSeq()
            // slaveType carries deviceTypeSet.raw, which tells the device what kind of slave to
            // pair under the RfSend command.
            val para = AddRF433DevicePara(
                sn = sn,
                seq = seq,
                factoryID = factoryID.raw,
                cmd = Cmd.RfSend.raw,
                slaveType = deviceTypeSet.raw,
            )
            val protocolContent = Json.encodeToString(AddRF433DevicePara.serializer(), para)
            val cmdECB = Util.encode(protocolContent, protocolVersion, networkType)
            return CommandData(seq, cmdECB)
        }

        /**
         * Property names are the JSON keys, the same as in DeviceScanPara plus slaveType.
         */
        @Serializable
        data class AddRF433DevicePara(
            val sn: String, //设备的SN
            val seq: Int, //命令序号，用于确定当前命令
            val factoryID: Int,
            val cmd: String,
            val slaveType: String,
        )
    }
}
