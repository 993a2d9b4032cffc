package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.GatewayCmdCreator

/**
 * Static facade for commands addressed to the internal gateway by serial number.
 */
class GatewayCmd {
    companion object {
        /**
         * 获取内部网关固件版本号
         */
        @JvmStatic
        fun getGatewayFirmwareVersionCmd(
            sn: String,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            return GatewayCmdCreator.getGatewayFirmwareVersion(
                sn,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        /**
         * 开始内部网关固件更新
         */
        @JvmStatic
        fun startGatewayFirmwareUpgrade(): CommandData {
            // Returns a fixed CommandData of 0 and an empty string no matter what, without going
            // through GatewayCmdCreator.
            return CommandData(0,"")
        }
    }
}
