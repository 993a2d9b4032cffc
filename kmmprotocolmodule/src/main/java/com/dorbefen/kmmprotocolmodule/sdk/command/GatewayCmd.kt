/*
 * Builds gateway-level commands that are addressed only by serial number, with no appliance index
 * or type, and forwards them to GatewayCmdCreator. Both builders default to protocol V2 over the
 * Cloud network. Reading the firmware version and starting an upgrade are separate calls, and
 * neither builder uses the other's result.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.GatewayCmdCreator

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
            // sn goes positionally and the rest go by name, so the creator's parameter order
            // matters only for sn.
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
        fun startGatewayFirmwareUpgrade(
            sn: String,
            updateUrl: String,
            updatePort: Int,
            firmwarePath: String,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // updateUrl, updatePort and firmwarePath are forwarded as given. This method does not
            // check the port range or whether the strings are empty.
            return GatewayCmdCreator.startGatewayFirmwareUpgrade(
                sn,
                updateUrl = updateUrl,
                updatePort = updatePort,
                firmwarePath = firmwarePath,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }
    }
}
