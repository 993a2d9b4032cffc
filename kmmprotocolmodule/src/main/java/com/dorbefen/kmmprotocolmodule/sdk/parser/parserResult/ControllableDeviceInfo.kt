/*
 * Turns one device's output-device protocol content into per-appliance records, keyed by serial
 * number, device type and appliance index, and exposes them as public lists. The constructor first
 * reads the installed-type bitmap. It then runs a fixed chain of handlers for each device type in
 * the parameter map. Only rfInstallHandle and rlyMaskAndStatusHandle add records, through
 * createApplianceInfo. Every later handler only updates records already in applianceInfoMap and
 * skips keys that are missing, so the call order decides which data can land anywhere. The sn
 * field is shared state that goes into every key, and the air-quality lists are filled aside from
 * the map.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.DevicePara
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.Util
import kotlinx.serialization.Serializable

@Serializable
class ControllableDeviceInfo {

    /**
     * Stays at its default unless the constructor assigns it. That happens when the installed
     * bitmap is present or the parameter map is non-empty.
     */
    private var sn: String = ""

    /**
     * Null when outputDeviceInstalled is null. Otherwise it is a list, which may be empty if no
     * bit is set or no type number resolves.
     */
    var installedControllableDeviceTypeList: List<DeviceTypeSet>? = null

    /**
     * Stays null, not empty, when no record was created. The values come out in the map's
     * insertion order, which is the order createApplianceInfo first saw each key.
     */
    var updatedControllableApplianceInfoList: List<ControllableApplianceInfo>? = null

    /**
     * Set only by envParaHandle to a one-element list, so the last EnvMonitor_W appliance
     * processed replaces any earlier one.
     */
    var updatedAirQualityInfoList: List<ControllableApplianceInfo.AirQualityInfo>? = null

    /**
     * Same rule as the basic list, but filled only for EnvMonitorPlus_W.
     */
    var updatedAirQualityPlusInfoList: List<ControllableApplianceInfo.AirQualityPlusInfo>? = null

    /**
     * Gets entries only from createApplianceInfo. Lookups from the other handlers never insert
     * anything.
     */
    private var applianceInfoMap: MutableMap<String, ControllableApplianceInfo> = mutableMapOf()

    constructor(sn: String, outputDevContent: ProtocolContent.OutputDevContent) {
        // 处理安装设备
        outputDevContent.outputDeviceInstalled?.let { outputDeviceInstalled ->
            this.sn = sn
            val installedList = mutableListOf<DeviceTypeSet>()
            // The bitmap position is the device type number. For example, [false, true] looks up
            // type 1 only. Numbers with no type string, and strings that DeviceTypeSet does not
            // know, are dropped silently.
            for (devTypeNum in outputDeviceInstalled.indices) {
                if (outputDeviceInstalled[devTypeNum]) {
                    DeviceTypeUtil.findDeviceTypeString(devTypeNum)?.let { str ->
                        DeviceTypeSet.fromRaw(str)?.let { installedList.add(it) }
                    }
                }
            }
            this.installedControllableDeviceTypeList = installedList.toList()
        }

        // 处理每个设备类型的参数
        outputDevContent.devParaMap?.let { devParaMap ->
            if (devParaMap.isNotEmpty()) {
                // An empty map leaves sn however the installed step left it.
                this.sn = sn
            }
            for ((key, devicePara) in devParaMap) {
                // Keys whose raw value maps to no DeviceTypeSet are skipped, and none of the
                // handlers run for them.
                val deviceType = DeviceTypeSet.fromRaw(key.raw)
                deviceType?.let {
                    // The two creating handlers must come first, because the rest only touch
                    // existing keys. dimmerConfigureInfoHandle must follow onOffStatusHandle so
                    // that its powerOnStatus wins.
                    rfInstallHandle(it, devicePara)
                    rlyMaskAndStatusHandle(it, devicePara)
                    onlineStatusHandle(it, devicePara)
                    ledStatusHandle(it, devicePara)
                    onOffStatusHandle(it, devicePara)
                    brightPercentHandle(it, devicePara)
                    dimmerConfigureInfoHandle(it, devicePara)
                    paraAndParaMaskHandle(it, devicePara)
                    firmwareVersionHandle(it, devicePara)
                }
            }

            // Keeps the list null rather than empty when no handler created a record.
            if (applianceInfoMap.isNotEmpty()) {
                this.updatedControllableApplianceInfoList = applianceInfoMap.values.toList()
            }
        }
    }

    /**
     * Creates records for each installed RF slot. Wifi-only devices count as a single installed
     * slot whatever rfInstall holds.
     */
    private fun rfInstallHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        val rfInstallList: List<Boolean>? = if (DeviceTypeClassify.isWifiOnlyDevice(deviceTypeSet)) {
            listOf(true)
        } else {
            devicePara.rfInstall
        }

        rfInstallList?.let { rfInstall ->
            if (DeviceTypeClassify.isGatewayDevice(deviceTypeSet)) {
                for (index in rfInstall.indices) {
                    // the first device of a gateway is always created
                    if (index == 0 || rfInstall[index]) {
                        // Gateways always get three appliances per slot, and slot 0 is created
                        // even when its flag is false. For example, [false, true] creates indexes
                        // 0–2 with deviceIndex 0 and 3–5 with deviceIndex 1.
                        for (applianceIndex in index * 3 until (index + 1) * 3) {
                            createApplianceInfo(deviceTypeSet, index, applianceIndex)
                        }
                    }
                }
            } else {
                for (index in rfInstall.indices) {
                    if (rfInstall[index]) {
                        // For example, with an amount of 2 and only slot 1 set, appliances 2 and 3
                        // are created with deviceIndex 1.
                        val applianceAmount = Util.getApplianceAmount(deviceTypeSet)
                        for (applianceIndex in index * applianceAmount until (index + 1) * applianceAmount) {
                            createApplianceInfo(deviceTypeSet, index, applianceIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates or reuses a record for each relay-masked appliance, sets its status when one exists
     * at the same index, and marks it online. For Wifi-only devices, a missing mask or status
     * defaults to [true].
     */
    private fun rlyMaskAndStatusHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        var rlyMask: List<Boolean>? = devicePara.rlyMask
        var rlyStatus: List<Boolean>? = devicePara.rlyStatus

        if (DeviceTypeClassify.isWifiOnlyDevice(deviceTypeSet)) {
            rlyMask = rlyMask ?: listOf(true)
            rlyStatus = rlyStatus ?: listOf(true)
        }

        if (rlyMask == null && rlyStatus != null) {
            // With no mask, three appliances are assumed. For example, status [true, false]
            // creates appliances 0–2. Appliance 0 gets true, 1 gets false, and 2 keeps its default
            // status because index 2 is not below size 2.
            rlyMask = listOf(true, true, true)
        } else if (rlyMask != null && rlyStatus == null) {
            // Only true mask entries are visited, so reusing the mask as status gives every
            // visited appliance a status of true.
            rlyStatus = rlyMask
        }

        rlyMask?.let { mask ->
            rlyStatus?.let { status ->
                for (applianceIndex in mask.indices) {
                    if (mask[applianceIndex]) {
                        val applianceInfo = createApplianceInfo(
                            deviceTypeSet,
                            Util.getDeviceIndex(deviceTypeSet, applianceIndex),
                            applianceIndex
                        )

                        if (applianceIndex < status.size) {
                            applianceInfo.status = status[applianceIndex]
                        }

                        // Set whatever the relay status is. onlineStatusHandle runs next and can
                        // overwrite it.
                        applianceInfo.onlineStatus = true
                    }
                }
            }
        }
    }

    /**
     * Each flag covers one device and is spread over that device's block of appliances. For
     * example, with an amount of 3, [true, false] sets 0–2 online and 3–5 offline, wherever those
     * records exist.
     */
    private fun onlineStatusHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        devicePara.onlineStatus?.let { onlineStatusValid ->
            val applianceAmount = Util.getApplianceAmount(deviceTypeSet)
            for (deviceIndex in onlineStatusValid.indices) {
                for (applianceIndex in deviceIndex * applianceAmount until (deviceIndex + 1) * applianceAmount) {
                    val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                    applianceInfoMap[key]?.onlineStatus = onlineStatusValid[deviceIndex]
                }
            }
        }
    }

    /**
     * Both lists are required. Here the status list is indexed by appliance index directly, not
     * packed the way brightPercent is.
     */
    private fun ledStatusHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        val ledStatus = devicePara.ledStatus ?: return
        val ledMask = devicePara.ledMask ?: return

        for (applianceIndex in ledMask.indices) {
            if (ledMask[applianceIndex] && applianceIndex < ledStatus.size) {
                val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                applianceInfoMap[key]?.ledStatus = ledStatus[applianceIndex]
            }
        }
    }

    private fun onOffStatusHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        val onOffStatus = devicePara.onOffStatus
        var onOffStatusMask = devicePara.onOffRlyMask
        if (onOffStatusMask == null && onOffStatus != null) {
            // A missing mask means every entry of onOffStatus applies to the appliance at the same
            // index.
            onOffStatusMask = List(onOffStatus.size) { true }
        }

        if (onOffStatus == null) return
        if (onOffStatusMask == null) return

        for (applianceIndex in onOffStatusMask.indices) {
            if (onOffStatusMask[applianceIndex] && applianceIndex < onOffStatus.size) {
                val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                applianceInfoMap[key]?.powerOnStatus = onOffStatus[applianceIndex]
            }
        }
    }

    /**
     * The values are packed: only masked appliances consume one. For example, mask [true, false,
     * true] with values [40, 70] gives appliance 0 the value 40 and appliance 2 the value 70.
     */
    private fun brightPercentHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        val valueList = devicePara.brightPercent ?: return
        val mask = devicePara.brightPercentMask ?: return

        var valueReadIndex = 0
        for (applianceIndex in mask.indices) {
            if (mask[applianceIndex] && valueReadIndex < valueList.size) {
                val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                applianceInfoMap[key]?.para = ParaStructure(valueList[valueReadIndex].toULong())
                valueReadIndex += 1
            }
        }
    }

    /**
     * The configuration lists are packed by confMask. A value missing at the read index becomes 0,
     * and the whole turnOnBrightPercent list is passed along, defaulting to [0].
     */
    private fun dimmerConfigureInfoHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        val confMask = devicePara.confMask ?: return

        var valueReadIndex = 0
        for (applianceIndex in confMask.indices) {
            if (confMask[applianceIndex]) {
                val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                applianceInfoMap[key]?.let { applianceInfo ->
                    val confInfo = ControllableApplianceInfo.ConfInfo(
                        deviceTypeSet = deviceTypeSet,
                        turnOnModeRaw = devicePara.turnOnMode?.getOrNull(valueReadIndex) ?: 0,
                        turnOnBrightPercentRaw = devicePara.turnOnBrightPercent?.getOrNull(valueReadIndex) ?: 0,
                        minBrightPercentRaw = devicePara.minBrightPercent?.getOrNull(valueReadIndex) ?: 0,
                        brightAdjSpeedRaw = devicePara.brightAdjSpeed?.getOrNull(valueReadIndex) ?: 0,
                        onOffBrightAdjSpeedRaw = devicePara.onOffBrightAdjSpeed?.getOrNull(valueReadIndex) ?: 0,
                        slowlyOnBrightAdjSpeedRaw = devicePara.slowlyOnBrightAdjSpeed?.getOrNull(valueReadIndex) ?: 0,
                        slowlyOffBrightAdjSpeedRaw = devicePara.slowlyOffBrightAdjSpeed?.getOrNull(valueReadIndex) ?: 0,
                        turnOnBrightPercentRawList = devicePara.turnOnBrightPercent ?: listOf(0)
                    )
                    applianceInfo.confInfo = confInfo

                    // Overwrites any powerOnStatus that onOffStatusHandle set for this appliance.
                    devicePara.powerOnStatus?.let { powerOnStatus ->
                        if (valueReadIndex < powerOnStatus.size) {
                            applianceInfo.powerOnStatus = powerOnStatus[valueReadIndex]
                        }
                    }
                }
                // Advances even when there is no record for the key, so later masked appliances
                // still read the right packed position.
                valueReadIndex += 1
            }
        }
    }

    private fun paraAndParaMaskHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        var paraMask: List<Boolean>? = devicePara.paraMask
        var paraList: List<Int>? = devicePara.para

        if (DeviceTypeClassify.isPowerStatisticsDevice(deviceTypeSet)) {
            // Power-statistics devices take their values from power instead of para, but still use
            // paraMask to select appliances.
            paraList = devicePara.power
        }

        // An environment monitor with no mask is treated as a single appliance, index 0.
        if (paraMask == null && DeviceTypeClassify.isEnvMonitorDevice(deviceTypeSet)) {
            paraMask = listOf(true)
        }

        paraMask?.let { mask ->
            // Values are packed like brightPercent: each masked appliance consumes one.
            var paraReadIndex = 0
            for (applianceIndex in mask.indices) {
                if (mask[applianceIndex]) {
                    val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                    applianceInfoMap[key]?.let { applianceInfo ->
                        paraList?.let { para ->
                            when {
                                // The environment, RGB and IR branches consume the whole list.
                                // Only the power and default branches read the packed value at
                                // paraReadIndex.
                                DeviceTypeClassify.isEnvMonitorDevice(deviceTypeSet) -> {
                                    applianceInfo.onlineStatus = true
                                    envParaHandle(deviceTypeSet, applianceIndex, para)
                                }

                                DeviceTypeClassify.isRGBLampDevice(deviceTypeSet) ||
                                        DeviceTypeClassify.isRGBWLampDevice(deviceTypeSet) -> {
                                    applianceInfo.para = rbgDeviceParaHandle(para)
                                }

                                DeviceTypeClassify.isIRDevice(deviceTypeSet) -> {
                                    applianceInfo.irInfoList = irDeviceParaHandle(deviceTypeSet, applianceIndex, para)
                                }

                                DeviceTypeClassify.isPowerStatisticsDevice(deviceTypeSet) -> {
                                    // Integer division drops the last digit. For example, 1234
                                    // stores 123.
                                    if (paraReadIndex < para.size) {
                                        applianceInfo.para = ParaStructure(
                                            (para[paraReadIndex] / 10).toULong()
                                        )
                                    }
                                }

                                else -> {
                                    if (paraReadIndex < para.size) {
                                        applianceInfo.para = ParaStructure(para[paraReadIndex].toULong())
                                    }
                                }
                            }
                        }
                    }
                    // Advances for every masked appliance, even when the record or paraList is
                    // missing, so the packing stays aligned.
                    paraReadIndex += 1
                }
            }
        }
    }

    private fun firmwareVersionHandle(deviceTypeSet: DeviceTypeSet, devicePara: DevicePara) {
        // The relay mask takes precedence over paraMask. Every appliance selected by the mask gets
        // the same ver value.
        val mask = devicePara.rlyMask ?: devicePara.paraMask ?: return
        val ver = devicePara.ver ?: return

        for (applianceIndex in mask.indices) {
            if (mask[applianceIndex]) {
                val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)
                applianceInfoMap[key]?.fwVersion = ver
            }
        }
    }

    /**
     * Returns the existing record when the key is already present. The deviceIndex from the first
     * creation is kept, and a later call with a different deviceIndex does not change it.
     */
    private fun createApplianceInfo(
        deviceTypeSet: DeviceTypeSet,
        deviceIndex: Int,
        applianceIndex: Int
    ): ControllableApplianceInfo {
        val key = ControllableApplianceInfo.createKey(sn, deviceTypeSet, applianceIndex)

        return applianceInfoMap[key] ?: run {
            val applianceInfo = ControllableApplianceInfo(sn, deviceTypeSet, applianceIndex).apply {
                this.deviceIndex = deviceIndex
            }
            applianceInfoMap[key] = applianceInfo
            applianceInfo
        }
    }

    private fun envParaHandle(
        deviceTypeSet: DeviceTypeSet,
        applianceIndexValid: Int,
        paraListValid: List<Int>
    ) {
        // Fields are read by fixed position. Lists shorter than 8 for EnvMonitor_W, or shorter
        // than 12 for EnvMonitorPlus_W, are ignored. Other environment types produce nothing here.
        if (deviceTypeSet == DeviceTypeSet.EnvMonitor_W) {
            if (paraListValid.size >= 8) {
                val airQualityInfo = ControllableApplianceInfo.AirQualityInfo(
                    temperature = paraListValid[0],
                    temperatureDecimal = paraListValid[1],
                    humidity = paraListValid[2],
                    humidityDecimal = paraListValid[3],
                    co2 = paraListValid[4],
                    formaldehyde = paraListValid[5],
                    pm2dot5 = paraListValid[6],
                    dustSensorFouling = paraListValid[7],
                    sn = sn,
                    deviceTypeSet = deviceTypeSet,
                    applianceIndex = applianceIndexValid,
                    deviceIndex = 0
                )
                updatedAirQualityInfoList = listOf(airQualityInfo)
            }
        } else if (deviceTypeSet == DeviceTypeSet.EnvMonitorPlus_W) {
            if (paraListValid.size >= 12) {
                val airQualityPlusInfo = ControllableApplianceInfo.AirQualityPlusInfo(
                    temperature = paraListValid[0],
                    temperatureDecimal = paraListValid[1],
                    humidity = paraListValid[2],
                    humidityDecimal = paraListValid[3],
                    pm2dot5 = paraListValid[4],
                    vocClass = paraListValid[5],
                    vocValue = paraListValid[6],
                    co2Class = paraListValid[7],
                    co2Value = paraListValid[8],
                    pressureValue = paraListValid[9],
                    do31Value = paraListValid[10],
                    do32Value = paraListValid[11],
                    sn = sn,
                    deviceTypeSet = deviceTypeSet,
                    applianceIndex = applianceIndexValid
                )
                updatedAirQualityPlusInfoList = listOf(airQualityPlusInfo)
            }
        }
    }

    /**
     * Red, green, blue and bright need the first four values, and the W channel is set only when a
     * fifth exists. With fewer than four values, a default ParaStructure is returned.
     */
    private fun rbgDeviceParaHandle(paraList: List<Int>): ParaStructure {
        return ParaStructure().apply {
            if (paraList.size >= 4) {
                setColor(ParaStructure.RgbwType.Red, paraList[0])
                setColor(ParaStructure.RgbwType.Green, paraList[1])
                setColor(ParaStructure.RgbwType.Blue, paraList[2])
                setColor(ParaStructure.RgbwType.Bright, paraList[3])
                if (paraList.size >= 5) {
                    setColor(ParaStructure.RgbwType.W, paraList[4])
                }
            }
        }
    }

    private fun irDeviceParaHandle(
        deviceTypeSet: DeviceTypeSet,
        applianceIndex: Int,
        paraList: List<Int>
    ): List<ControllableApplianceInfo.IrInfo> {
        // Produces one IrInfo per value, all with the same appliance index. An empty list yields
        // an empty result.
        return paraList.map { para ->
            ControllableApplianceInfo.IrInfo(
                sn = sn,
                deviceTypeSet = deviceTypeSet,
                applianceIndex = applianceIndex,
                para = ParaStructure(para.toULong())
            )
        }
    }
}
