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

internal class Util {
    companion object {
        @JvmStatic
        internal fun randomSeq():Int {
            // The upper bound is the clock in milliseconds modulo 1,000,000,000, so it always fits
            // in an Int. At 1,700,000,123,456 ms the sequence falls in [0, 123456). If the modulo
            // is exactly 0, nextInt throws IllegalArgumentException.
            return Random.nextInt(0,(getTimeMillis()%(10*100*1000*1000)).toInt())
        }

        @JvmStatic
        internal fun encode(cmdRaw:String, protocolVersion: ProtocolVersion, networkType:ENetworkType):String {
            // V2 payloads are encrypted before being framed; the raw text is kept if encryption yields nothing
            val encodedValue = if(protocolVersion==ProtocolVersion.V2) L1DataCryptor.encode(cmdRaw) ?: cmdRaw else cmdRaw
            // The when is exhaustive over ENetworkType, so adding a network type forces a framing
            // choice here. Only the prefix differs; both types share the same suffix.
            return when(networkType) {
                ENetworkType.Lan->ProtocolComm.LanPrefix.raw+encodedValue+ProtocolComm.Suffix.raw
                ENetworkType.Cloud->ProtocolComm.WanPrefix.raw+encodedValue+ProtocolComm.Suffix.raw
            }
        }

        @JvmStatic
        fun getApplianceAmount(deviceTypeSet: DeviceTypeSet):Int {
            return when {
                // The order matters: wider socket counts are tested first, so a type matching
                // several checks gets the largest count.
                DeviceTypeClassify.is4SocketDevice(deviceTypeSet) -> 4
                DeviceTypeClassify.is3SocketDevice(deviceTypeSet) -> 3
                DeviceTypeClassify.is2SocketDevice(deviceTypeSet) -> 2
                else -> 1
            }
        }

        @JvmStatic
        fun getDeviceIndex(deviceTypeSet: DeviceTypeSet, applianceIndex:Int):Int {
            // Integer division maps a flat appliance index to its device. With a 4-socket type,
            // indices 4 to 7 give device 1, and index 5 gives 1.
            val applianceAmount = getApplianceAmount(deviceTypeSet)
            return applianceIndex / applianceAmount
        }
    }
}
