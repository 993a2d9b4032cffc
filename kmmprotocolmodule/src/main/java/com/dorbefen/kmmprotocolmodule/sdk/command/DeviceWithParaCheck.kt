/*
 * Reports whether the device type given at construction falls in one of five groups: dimmer,
 * temperature lamp, curtain with location, curtain without location, or IR. Each instance works as
 * a no-argument function returning Boolean.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet

internal class DeviceWithParaCheck(
    private val deviceType: DeviceTypeSet
) : () -> Boolean {
    override fun invoke(): Boolean {
        // The checks short-circuit, so evaluation stops at the first group that matches.
        return DeviceTypeClassify.isDimmerDevice(deviceType)
                || DeviceTypeClassify.isTemperatureLampDevice(deviceType)
                || DeviceTypeClassify.isCurtainWithLocationDevice(deviceType)
                || DeviceTypeClassify.isCurtainWithoutLocationDevice(deviceType)
                || DeviceTypeClassify.isIRDevice(deviceType)
    }
}
