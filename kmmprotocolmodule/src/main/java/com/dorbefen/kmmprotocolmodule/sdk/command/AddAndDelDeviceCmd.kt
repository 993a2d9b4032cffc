/*
 * Builds device scan, add and delete commands for a controller identified by its SN, and returns
 * each as a CommandData for the caller to deliver rather than sending it. Every function is a
 * static companion wrapper around AdditionsAndDeletionsCmdCreator that passes protocol version and
 * network type through, with V2 and Cloud as defaults. The delete functions differ only in how
 * they get the index handed to deleteDevice: one converts an appliance index through
 * Util.getDeviceIndex, and the others pass the given index unchanged.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.AdditionsAndDeletionsCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.Util
import kotlin.jvm.JvmStatic

class AddAndDelDeviceCmd {
    companion object {
        /**
         * 扫描控制器连接的设备
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun startScan(sn: String, protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                      networkType: ENetworkType = ENetworkType.Cloud): CommandData {
            // The named arguments bind protocolVersion and networkType to the creator's parameters
            // by name, so this call doesn't depend on where they sit in its signature.
            return AdditionsAndDeletionsCmdCreator.startDeviceScan(sn, protocolVersion = protocolVersion, networkType = networkType)
        }

        /**
         * 停止扫描设备
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun stopScan(sn: String, protocolVersion: ProtocolVersion = ProtocolVersion.V2,
                     networkType: ENetworkType = ENetworkType.Cloud): CommandData {
            // Nothing is sent here, so the scan only stops once the caller delivers the returned
            // command.
            return AdditionsAndDeletionsCmdCreator.stopDeviceScan(sn, protocolVersion = protocolVersion, networkType = networkType)
        }

        /**
         * 添加433产品
         * @param sn 设备SN号
         * @param devTypeSet 设备类型集合
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun addRF433Device(
            sn: String,
            devTypeSet: DeviceTypeSet,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // No index is passed when adding, unlike deletion, so the command is built from the
            // SN, the type set, version and network type alone.
            return AdditionsAndDeletionsCmdCreator.addRF433Device(sn, devTypeSet, protocolVersion = protocolVersion, networkType = networkType)
        }

        /**
         * 删除可控设备
         * @param sn 设备SN号
         * @param devTypeSet 设备类型集合
         * @param applianceIndex 可控设备索引
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun deleteControllableDevice(
            sn: String,
            devTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // applianceIndex is not sent as given: Util.getDeviceIndex combines it with devTypeSet
            // to get the index deleteDevice receives, so callers holding an appliance index belong
            // here and not in the ViaDeviceIndex variant.
            val index = Util.getDeviceIndex(devTypeSet, applianceIndex)
            return AdditionsAndDeletionsCmdCreator.deleteDevice(sn, devTypeSet, index, protocolVersion = protocolVersion, networkType = networkType)
        }

        /**
         * 删除可控设备
         * @param sn 设备SN号
         * @param devTypeSet 设备类型集合
         * @param deviceIndex 设备索引
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun deleteControllableDeviceViaDeviceIndex(
            sn: String,
            devTypeSet: DeviceTypeSet,
            deviceIndex: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // deviceIndex goes straight to deleteDevice without conversion, so it must already be
            // in the form that getDeviceIndex would produce.
            return AdditionsAndDeletionsCmdCreator.deleteDevice(sn, devTypeSet, deviceIndex, protocolVersion = protocolVersion,
                networkType = networkType)
        }

        /**
         * 删除可检测设备
         * @param sn 设备SN号
         * @param devTypeSet 设备类型集合
         * @param deviceIndex 设备索引
         * @param protocolVersion 协议版本号，默认为V2
         * @param networkType 网络类型，默认为Cloud
         */
        @JvmStatic
        fun deleteDetectableDevice(
            sn: String,
            devTypeSet: DeviceTypeSet,
            deviceIndex: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // The body matches deleteControllableDeviceViaDeviceIndex, so devTypeSet is the only
            // input that tells detectable devices from controllable ones.
            return AdditionsAndDeletionsCmdCreator.deleteDevice(sn, devTypeSet, deviceIndex, protocolVersion = protocolVersion,
                networkType = networkType)
        }

    }

}
