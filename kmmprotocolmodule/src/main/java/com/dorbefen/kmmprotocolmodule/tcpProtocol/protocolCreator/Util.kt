/*
 * Builds outgoing TCP command strings and maps appliances to devices. encode optionally encrypts
 * the command body for protocol V2, then adds a prefix that depends on the network type and the
 * shared suffix. getDeviceIndex divides an appliance index by the socket count from
 * getApplianceAmount.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor.L1DataCryptor
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion

import io.ktor.util.date.getTimeMillis

import kotlin.jvm.JvmStatic
import kotlin.random.Random

class Util
{
    companion object
    {
        @JvmStatic
        internal fun randomSeq():Int
        {
            // The upper bound is the current epoch millis modulo one billion, so a remainder of
            // 123456789 gives a value from 0 to 123456788.
            return Random.nextInt(0,(getTimeMillis() % 1000000000).toInt())
        }

        @JvmStatic
        internal fun encode(cmdRaw:String, protocolVersion:ProtocolVersion, eNetworkType:ENetworkType):String
        {
            val cmdString:String =
                    if (protocolVersion == ProtocolVersion.V2)
                    {
                        // If the cryptor returns null, the command is sent as plain text.
                        L1DataCryptor.encode(cmdRaw) ?: cmdRaw
                    }
                    else
                    {
                        cmdRaw
                    }

            // There is no else branch, so adding an ENetworkType value requires a new branch here.
            return when(eNetworkType)
            {
                ENetworkType.Lan -> "${ProtocolComm.LanPrefix.raw}${cmdString}${ProtocolComm.Suffix.raw}"
                ENetworkType.Cloud -> "${ProtocolComm.WanPrefix.raw}${cmdString}${ProtocolComm.Suffix.raw}"
            }
        }

        @JvmStatic
        fun getApplianceAmount(deviceTypeSet: DeviceTypeSet):Int
        {
            // The checks run from four sockets down and the first match wins; any other type
            // counts as one appliance.
            return if (DeviceTypeClassify.is4SocketDevice(deviceTypeSet))
            {
                4
            }
            else if (DeviceTypeClassify.is3SocketDevice(deviceTypeSet))
            {
                3
            }
            else if (DeviceTypeClassify.is2SocketDevice(deviceTypeSet))
            {
                2
            }
            else
            {
                1
            }
        }

        @JvmStatic
        fun getDeviceIndex(deviceTypeSet: DeviceTypeSet, applianceIndex:Int):Int
        {
            // This is integer division: for a four-socket type, indices 0 to 3 give device 0 and 4
            // to 7 give device 1.
            return applianceIndex / getApplianceAmount(deviceTypeSet)
        }
    }
}
