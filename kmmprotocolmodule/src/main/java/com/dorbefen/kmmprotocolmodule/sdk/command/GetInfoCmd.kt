/*
 * Builds read-only query commands through GetInfoCmdCreator: one for everything known under a
 * serial number, and one for the status of a single appliance. Both are @JvmStatic companion
 * functions that default to V2 and Cloud.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.GetInfoCmdCreator

class GetInfoCmd {
    companion object {
        /**
         * 获取所有信息
         */
        @JvmStatic
        fun getAllInfoCmd(
            sn: String,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // Needs only the serial number. getApplianceStatusCmd below also passes devType and
            // applianceIndex to narrow the query.
            return GetInfoCmdCreator.getAllInfo(sn, protocolVersion = protocolVersion, networkType = networkType)
        }

        /**
         * 获取单个电器设备的状态
         */
        @JvmStatic
        fun getApplianceStatusCmd(
            controllableApplianceInfo: ControllableApplianceInfo,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud,
        ): CommandData {
            // All three addressing fields come from the same ControllableApplianceInfo, so a stale
            // info object yields a query for that stale appliance.
            return GetInfoCmdCreator.getApplianceStatus(
                controllableApplianceInfo.sn,
                controllableApplianceInfo.devType,
                controllableApplianceInfo.applianceIndex,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }


    }
}
