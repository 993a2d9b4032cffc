/*
 * Wraps a device type as a no-argument predicate that reports whether the type falls into any of
 * five DeviceTypeClassify groups.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet

internal class CommandDeviceWithParaCheck(
    private val deviceType: DeviceTypeSet,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Evaluation stops at the first group that matches, and the predicate returns false only
        // when all five checks fail.
        return DeviceTypeClassify.isDimmerDevice(deviceType) ||
                DeviceTypeClassify.isTemperatureLampDevice(deviceType) ||
                DeviceTypeClassify.isCurtainWithLocationDevice(deviceType) ||
                DeviceTypeClassify.isCurtainWithoutLocationDevice(deviceType) ||
                DeviceTypeClassify.isIRDevice(deviceType)
    }
}
