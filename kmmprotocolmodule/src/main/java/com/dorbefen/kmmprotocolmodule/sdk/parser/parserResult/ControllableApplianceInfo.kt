/*
 * Holds the parsed state of one appliance, identified by its sn, device type and appliance index.
 * Every other reading is optional and stays null until a parser sets it. Nested classes carry the
 * readings of particular kinds: IR entries, two air-quality layouts and a lamp's turn-on
 * configuration. Their no-argument constructors are private, so callers must build them through
 * secondary constructors that copy or scale raw integers, while kotlinx.serialization can still
 * restore them from their properties. createKey joins the three identifying fields into one string
 * key.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import kotlinx.serialization.Serializable

/**
 * Only sn is fixed, so reassigning devType or applianceIndex after a key has been made gives this
 * object a different key from the one already made.
 */
@Serializable
class ControllableApplianceInfo (
    val sn : String,
    var devType: DeviceTypeSet,
    var applianceIndex: Int
){
    /**
     * Every field from here on has no constructor parameter, so null means the value has not yet
     * been set.
     */
    var deviceIndex: Int? = null
    var fwVersion : FirmwareVersion? = null
    var status:Boolean? = null
    var onlineStatus:Boolean? = null
    var para: ParaStructure? = null
    var ledStatus:Boolean? = null
    var powerOnStatus: OnOffStatus? = null
    var confInfo : ConfInfo? = null
    var irInfoList : List<IrInfo>? = null
    var airQualityInfo: AirQualityInfo? = null
    var airQualityPlusInfo: AirQualityPlusInfo? = null

    /**
     * Carries its own sn, type and index, so an entry can be keyed with the companion createKey on
     * its own.
     */
    @Serializable
    class IrInfo (
        val sn : String,
        val deviceTypeSet : DeviceTypeSet,
        val applianceIndex: Int,
        val para: ParaStructure
    )

    // Serialized with the readings that either constructor keeps
    @Serializable
    class AirQualityInfo private constructor() {
        /**
         * Fields the chosen constructor does not set keep these defaults, so a stored 0 cannot be
         * told apart from a real reading of 0.
         */
        var sn: String = ""
        var deviceTypeSet: DeviceTypeSet = DeviceTypeSet.Unknown
        var applianceIndex: Int = 0
        /**
         * Only the first constructor sets deviceIndex, so it stays 0 for objects built from
         * sub-device readings.
         */
        var deviceIndex: Int = 0
        var temperature: Int = 0
        var temperatureDecimal: Int = 0
        var humidity: Int = 0
        var humidityDecimal: Int = 0
        var co2: Int = 0
        var formaldehyde: Int = 0
        var pm2dot5: Int = 0
        var dustSensorFouling: Int = 0
        // Filled only by the second constructor, which takes a sub-device's raw readings
        var subDevType: Int = 0
        var pm1_0: Int = 0
        var pm2_5: Int = 0
        var pm10: Int = 0
        var hcho: Int = 0
        var tvoc: Int = 0
        var aqi: Int = 0

        /**
         * The readings of an EnvMonitor_W, in the order of its para list.
         */
        constructor(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            deviceIndex: Int,
            temperature: Int,
            temperatureDecimal: Int,
            humidity: Int,
            humidityDecimal: Int,
            co2: Int,
            formaldehyde: Int,
            pm2dot5: Int,
            dustSensorFouling: Int
        ) : this() {
            this.sn = sn
            this.deviceTypeSet = deviceTypeSet
            this.applianceIndex = applianceIndex
            this.deviceIndex = deviceIndex
            this.temperature = temperature
            this.temperatureDecimal = temperatureDecimal
            this.humidity = humidity
            this.humidityDecimal = humidityDecimal
            this.co2 = co2
            this.formaldehyde = formaldehyde
            this.pm2dot5 = pm2dot5
            this.dustSensorFouling = dustSensorFouling
        }

        /**
         * Unlike the first constructor, this one rescales some inputs with integer division and
         * leaves temperatureDecimal, humidityDecimal, co2, formaldehyde and pm2dot5 at 0.
         */
        constructor(
            pm1_0Raw: Int,
            pm2_5Raw: Int,
            pm10Raw: Int,
            hchoRaw: Int,
            tvocRaw: Int,
            temperatureRaw: Int,
            humidityRaw: Int,
            aqiRaw: Int,
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            subDevType: Int
        ) : this() {
            this.pm1_0 = pm1_0Raw
            this.pm2_5 = pm2_5Raw
            this.pm10 = pm10Raw
            // Integer division truncates toward zero, so an hchoRaw of 1999 is stored as 1 and 999
            // as 0.
            this.hcho = hchoRaw / 1000
            this.tvoc = tvocRaw / 1000
            // A temperatureRaw of 235 becomes 23, and -15 becomes -1; the dropped tenths are not
            // moved into temperatureDecimal.
            this.temperature = temperatureRaw / 10
            // humidityRaw is stored as given, with no scaling.
            this.humidity = humidityRaw
            this.aqi = aqiRaw
            this.sn = sn
            this.deviceTypeSet = deviceTypeSet
            this.applianceIndex = applianceIndex
            this.subDevType = subDevType
        }
    }

    // Serialized with the readings that either constructor keeps
    @Serializable
    class AirQualityPlusInfo private constructor() {
        var sn: String = ""
        var deviceTypeSet: DeviceTypeSet = DeviceTypeSet.Unknown
        var applianceIndex: Int = 0
        var temperature: Int = 0
        var temperatureDecimal: Int = 0
        var humidity: Int = 0
        var humidityDecimal: Int = 0
        var pm2dot5: Int = 0
        var vocClass: Int = 0
        var vocValue: Int = 0
        var co2Class: Int = 0
        var co2Value: Int = 0
        var pressureValue: Int = 0
        var do31Value: Int = 0
        var do32Value: Int = 0
        // Filled only by the second constructor, which takes a sub-device's raw readings
        var subDevType: Int = 0
        var pm1_0: Int = 0
        var pm2_5: Int = 0
        var pm10: Int = 0
        var hcho: Int = 0
        var tvoc: Int = 0
        var co2: Int = 0
        var lux: Int = 0
        var aqi: Int = 0
        var batt: Int = 0

        /**
         * The readings of an EnvMonitorPlus_W, in the order of its para list.
         */
        constructor(
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int,
            temperature: Int,
            temperatureDecimal: Int,
            humidity: Int,
            humidityDecimal: Int,
            pm2dot5: Int,
            vocClass: Int,
            vocValue: Int,
            co2Class: Int,
            co2Value: Int,
            pressureValue: Int,
            do31Value: Int,
            do32Value: Int
        ) : this() {
            this.sn = sn
            this.deviceTypeSet = deviceTypeSet
            this.applianceIndex = applianceIndex
            this.temperature = temperature
            this.temperatureDecimal = temperatureDecimal
            this.humidity = humidity
            this.humidityDecimal = humidityDecimal
            this.pm2dot5 = pm2dot5
            this.vocClass = vocClass
            this.vocValue = vocValue
            this.co2Class = co2Class
            this.co2Value = co2Value
            this.pressureValue = pressureValue
            this.do31Value = do31Value
            this.do32Value = do32Value
        }

        /**
         * The parameter order differs from AirQualityInfo's raw constructor: subDevType comes
         * first and sn, type and index come last. Most parameters are Int, so swapped arguments
         * still compile.
         */
        constructor(
            subDevType: Int,
            pm1_0Raw: Int,
            pm2_5Raw: Int,
            pm10Raw: Int,
            hchoRaw: Int,
            tvocRaw: Int,
            temperatureRaw: Int,
            humidityRaw: Int,
            co2Raw: Int,
            luxRaw: Int,
            aqiRaw: Int,
            battRaw: Int,
            sn: String,
            deviceTypeSet: DeviceTypeSet,
            applianceIndex: Int
        ) : this() {
            this.subDevType = subDevType
            this.pm1_0 = pm1_0Raw
            this.pm2_5 = pm2_5Raw
            this.pm10 = pm10Raw
            // Same integer-division scaling as AirQualityInfo, so, for example, a tvocRaw of 2500
            // is stored as 2.
            this.hcho = hchoRaw / 1000
            this.tvoc = tvocRaw / 1000
            this.temperature = temperatureRaw / 10
            this.humidity = humidityRaw
            // The raw CO2 reading goes into co2, while co2Value and co2Class are set only by the
            // first constructor.
            this.co2 = co2Raw
            this.lux = luxRaw
            this.aqi = aqiRaw
            this.batt = battRaw
            this.sn = sn
            this.deviceTypeSet = deviceTypeSet
            this.applianceIndex = applianceIndex
        }
    }

    /**
     * Turn-on settings for a lamp, built only from raw values through the secondary constructor.
     */
    @Serializable
    class ConfInfo private constructor() {
        var turnOnMode: TurnOnMode = TurnOnMode.UserDefault
        var turnOnPara: ParaStructure = ParaStructure(0)
        var minBrightPercent: ParaStructure = ParaStructure(0)

        var brightAdjSpeed: Int = 0
        var onOffBrightAdjSpeed: Int = 0
        var slowlyOnBrightAdjSpeed: Int = 0
        var slowlyOffBrightAdjSpeed: Int = 0

        constructor (deviceTypeSet : DeviceTypeSet,
                     turnOnModeRaw : Int,
                     turnOnBrightPercentRaw : Int,
                     minBrightPercentRaw : Int,
                     brightAdjSpeedRaw : Int,
                     onOffBrightAdjSpeedRaw : Int,
                     slowlyOnBrightAdjSpeedRaw : Int,
                     slowlyOffBrightAdjSpeedRaw : Int,
                     turnOnBrightPercentRawList: List<Int>
        ) : this() {
            // An unknown code, for example 3, makes fromRaw return null, so turnOnMode keeps its
            // UserDefault default.
            TurnOnMode.fromRaw(turnOnModeRaw)?.let {
                turnOnMode = it
            }

            // RGB and RGBW lamps take their turn-on colour from the list, and
            // turnOnBrightPercentRaw is ignored for them. Every other type takes that single
            // percent, and the list is ignored.
            if(DeviceTypeClassify.isRGBLampDevice(deviceTypeSet) || DeviceTypeClassify.isRGBWLampDevice(deviceTypeSet)){
                val paraStructure = ParaStructure(0)
                // A list of fewer than 4 entries leaves the colour at ParaStructure(0). Entry 4
                // sets W only when present, and any entries after it are ignored.
                if(turnOnBrightPercentRawList.size >= 4){
                    paraStructure.setColor(ParaStructure.RgbwType.Red, turnOnBrightPercentRawList[0])
                    paraStructure.setColor(ParaStructure.RgbwType.Green, turnOnBrightPercentRawList[1])
                    paraStructure.setColor(ParaStructure.RgbwType.Blue, turnOnBrightPercentRawList[2])
                    paraStructure.setColor(ParaStructure.RgbwType.Bright, turnOnBrightPercentRawList[3])
                    if(turnOnBrightPercentRawList.size >= 5){
                        paraStructure.setColor(ParaStructure.RgbwType.W, turnOnBrightPercentRawList[4])
                    }
                }
                turnOnPara = paraStructure
            } else {
                // toULong sign-extends, so a negative raw value becomes a very large ULong rather
                // than 0.
                turnOnPara = ParaStructure(turnOnBrightPercentRaw.toULong())
            }
            // Set the same way for every device type, whichever branch chose turnOnPara.
            minBrightPercent = ParaStructure(minBrightPercentRaw.toULong())
            // Speeds are clamped to 1..15 and 1..60
            brightAdjSpeed = if(brightAdjSpeedRaw > 15) 15 else if(brightAdjSpeedRaw < 1) 1 else brightAdjSpeedRaw
            // For example, a raw 0 is stored as 1 and a raw 20 as 15.
            onOffBrightAdjSpeed = if(onOffBrightAdjSpeedRaw > 15) 15 else if(onOffBrightAdjSpeedRaw < 1) 1 else onOffBrightAdjSpeedRaw
            slowlyOnBrightAdjSpeed = if(slowlyOnBrightAdjSpeedRaw > 60) 60 else if(slowlyOnBrightAdjSpeedRaw < 1) 1 else slowlyOnBrightAdjSpeedRaw
            // The slow on and off speeds allow a wider range, so a raw 45 is kept as is while 90
            // becomes 60.
            slowlyOffBrightAdjSpeed = if(slowlyOffBrightAdjSpeedRaw > 60) 60 else if(slowlyOffBrightAdjSpeedRaw < 1) 1 else slowlyOffBrightAdjSpeedRaw
        }

        @Serializable
        enum class TurnOnMode(val raw: Int) {
            UserDefault(0x01),
            TurnOffValue(0x02);
            companion object {
                /**
                 * Built once from the entries, so fromRaw returns null for every code other than
                 * the two listed.
                 */
                private val mapping = entries.associateBy { it.raw }
                fun fromRaw(raw: Int): TurnOnMode? {
                    return mapping[raw]
                }
            }
        }
    }

    /**
     * Reads the current field values each time, so the result follows any later change to devType
     * or applianceIndex.
     */
    internal fun createKey(): String {
        return createKey(sn, devType, applianceIndex)
    }

    companion object {
        internal fun createKey(sn: String, devType: DeviceTypeSet, applianceIndex: Int): String {
            // Concatenates sn, the string form of devType.raw and applianceIndex with nothing
            // between them.
            return "${sn}${devType.raw}${applianceIndex}"
        }
    }
}
