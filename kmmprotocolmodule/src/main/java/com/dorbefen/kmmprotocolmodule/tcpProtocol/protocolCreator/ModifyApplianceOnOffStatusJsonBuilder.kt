/*
 * Builds the JSON fields that change one appliance's on/off state, as a function object that a
 * caller applies to a kotlinx JsonObjectBuilder. For the MomSon device set it packs the status
 * into a bit field with two bits per appliance, turns that into a hex string through HexToolKit,
 * and puts it under OnOffStatus with the index mask under OnOffRlyMask. For every other device set
 * it puts the mask under ConfMask and the status's raw value as a one-element PowerOnStatus array.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

internal class ModifyApplianceOnOffStatusJsonBuilder(
    private val applianceIndex:Int,
    private val deviceTypeSet: DeviceTypeSet,
    private val onOffStatus: OnOffStatus
):(JsonObjectBuilder)->Unit{
    override fun invoke(putJsonObject: JsonObjectBuilder) {
        val maskString = HexToolKit.indexToHexString(applianceIndex)
        if (deviceTypeSet == DeviceTypeSet.MomSon){
            // Only indices 0 to 2 are encoded, which uses bits 0 to 5 at most. For MomSon with
            // index 3 or higher, nothing at all is put into the builder.
            if (applianceIndex < 3){
                // each appliance owns two status bits: the lower one for On, the upper one for Follow
                val onOffStatusBoolList = when (onOffStatus){
                    OnOffStatus.Off -> {
                        HexToolKit.longToBoolList(0uL)
                    }
                    OnOffStatus.On -> {
                        // Index 2 with On sets 1 shl 4 = 16, and Off leaves every bit clear. Only
                        // this appliance's bits are ever set, and OnOffRlyMask marks which
                        // appliance the value applies to.
                        HexToolKit.longToBoolList((1 shl (applianceIndex*2)).toULong())
                    }
                    OnOffStatus.Follow -> {
                        HexToolKit.longToBoolList((1 shl (applianceIndex*2+1)).toULong())
                    }
                    OnOffStatus.Reserve -> {
                        // Reserve sets both bits of the pair. For example, index 1 gives 4 or 8 =
                        // 12.
                        HexToolKit.longToBoolList(((1 shl (applianceIndex*2)) or (1 shl (applianceIndex*2+1))).toULong())
                    }
                }
                val onOffStatusHexString = HexToolKit.boolListToHexString(onOffStatusBoolList)
                putJsonObject.put(ProtocolKey.OnOffStatus.raw, onOffStatusHexString)
                putJsonObject.put(ProtocolKey.OnOffRlyMask.raw, maskString)
            }
        }else{
            // Here the enum's raw value is sent as is, with no bit packing.
            val powerOnStatusList = listOf(onOffStatus.raw)
            with(putJsonObject){
                put(ProtocolKey.ConfMask.raw, maskString)
                putJsonArray(ProtocolKey.PowerOnStatus.raw) {
                    powerOnStatusList.forEach { powerOnStatus ->
                        add(powerOnStatus)
                    }
                }
            }
        }
    }
}
