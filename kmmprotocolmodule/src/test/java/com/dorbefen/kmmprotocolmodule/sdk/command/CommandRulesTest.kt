/*
 * Checks the rules the command builders keep by building frames, decoding them with decodeFrame
 * and reading the JSON each one carries. Every builder returns null for a device type it cannot
 * serve. Out-of-range values are clamped before encoding. A group command yields one frame per
 * serial and device type. The protocol version and network type choose the frame form. The timer
 * helpers round-trip a V2 parameter list, move week-mask days between the user's zone and UTC, and
 * roll a past one-off timer forward; those tests swap the JVM default time zone and restore it
 * afterwards.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.decodeFrame
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV1
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMaskIndex
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the command builders rest on. */
class CommandRulesTest {
    /**
     * Serial number that every single-controller builder call here uses.
     */
    private val sn = "SN-RULES"

    /**
     * Wraps a type and appliance index, default 0, as the controllable appliance the builders
     * take.
     */
    private fun appliance(type: DeviceTypeSet, index: Int = 0) = ControllableApplianceInfo(sn, type, index)

    /**
     * Fails through !! if the builder returned null or the frame has no object under the type's
     * raw key, so each caller asserts that a frame was built.
     */
    private fun deviceObject(commandData: CommandData?, type: DeviceTypeSet) =
        decodeFrame(commandData!!.cmdString).json[type.raw]!!.jsonObject

    /**
     * Numbers arrive as JSON primitives; they are read as a long and narrowed to Int so the
     * assertions can compare against plain Int lists.
     */
    private fun JsonElement?.int() = this!!.jsonPrimitive.long.toInt()

    @Test
    fun wrongDeviceTypeGivesNull() {
        // The overload taking a raw type string returns null when the string matches no device
        // type, as well as when the type cannot take the action.
        assertNull(ControlCmd.controlApplianceCmd(sn, "noSuchType", 0, ControlCmd.ControlAction.On))
        assertNull(ControlCmd.controlApplianceCmd(appliance(DeviceTypeSet.SonCamera), ControlCmd.ControlAction.On))
        assertNull(ControlCmd.adjustableLightControlCmd(appliance(DeviceTypeSet.SonSW_1D), ParaStructure(50)))
        assertNull(ControlCmd.irControlCmd(appliance(DeviceTypeSet.SonSW_1D), ParaStructure.IrCmd.Send, 1))
        assertNull(ControlCmd.curtainControlCmd(appliance(DeviceTypeSet.SonCurtainLoc), ParaStructure.CurtainAction.Open))
        assertNull(ControlCmd.curtainWithLocationPercentageControlCmd(appliance(DeviceTypeSet.SonCurtain_1D), 50))
        assertNull(ControlCmd.activateDetectableApplianceCmd(DetectableApplianceInfo(sn, DeviceTypeSet.SonSW_1D, 0)))
        assertNull(ConfigureCmd.modifyMinimumBrightPercent(appliance(DeviceTypeSet.SonSW_1D), 10))
        assertNull(ConfigureCmd.modifyTemperatureLedTurnOnPara(appliance(DeviceTypeSet.SonDimmer_1D), 10, 10))
        assertNull(ConfigureCmd.modifyRGBDeviceTurnOnPara(appliance(DeviceTypeSet.SonTempLED), ParaStructure()))
    }

    @Test
    fun valuesAreClampedToWhatTheDeviceTakes() {
        val dimmer = appliance(DeviceTypeSet.SonDimmer_1D)
        // A brightness of 130 is clamped to the dimmer's top of 100.
        assertEquals(100, deviceObject(ControlCmd.adjustableLightControlCmd(dimmer, ParaStructure(130)), DeviceTypeSet.SonDimmer_1D)["brightPercent"].int())
        val located = appliance(DeviceTypeSet.SonCurtainLoc)
        // clamped to 0..100, then the two ends swap
        assertEquals(listOf(100, 0, 40), listOf(-3, 100, 40).map {
            // Traced values: -3 clamps to 0 and swaps to 100; 100 swaps to 0; 40 is neither end,
            // so it is sent unchanged.
            deviceObject(ControlCmd.curtainWithLocationPercentageControlCmd(located, it), DeviceTypeSet.SonCurtainLoc)["para"].int()
        })
        val warmCold = ParaStructure().apply { setTemperatureLampBright(150u); setTemperatureLampTemp(20u) }
        // The brightness of 150 clamps to 100 and sits in the low byte, with the colour
        // temperature of 20 in the byte above, giving 100 + 5120 = 5220.
        assertEquals(100 + (20 shl 8), deviceObject(ControlCmd.adjustableLightControlCmd(appliance(DeviceTypeSet.SonTempLED), warmCold), DeviceTypeSet.SonTempLED)["brightPercent"].int())
        assertEquals(listOf(0, 100), listOf(-5, 130).map {
            // The minimum brightness is sent as a one-element array; -5 becomes 0 and 130 becomes
            // 100.
            deviceObject(ConfigureCmd.modifyMinimumBrightPercent(dimmer, it), DeviceTypeSet.SonDimmer_1D)["minBrightPercent"]!!.jsonArray.single().int()
        })
        assertEquals(listOf(1, 15), listOf(0, 20).map {
            // The on/off adjust speed is held to 1..15, so 0 rises to 1 and 20 drops to 15.
            deviceObject(ConfigureCmd.modifyOnOffBrightAdjustSpeed(dimmer, it), DeviceTypeSet.SonDimmer_1D)["onOffBrightAdjSpeed"]!!.jsonArray.single().int()
        })
        // Only the brightness is checked: 150 is clamped to 100 in the one-element
        // turnOnBrightPercent array.
        assertEquals(100, deviceObject(ConfigureCmd.modifyTemperatureLedTurnOnPara(appliance(DeviceTypeSet.SonTempLED), 150, -1), DeviceTypeSet.SonTempLED)["turnOnBrightPercent"]!!.jsonArray.single().int())
    }

    @Test
    fun groupControlGivesOneCommandPerSnAndDeviceType() {
        // Of the six entries, the three SN-A SonSW_3D ones merge into one frame; SonDimmer_1D
        // under SN-A gets its own frame, and InfraredWarning yields none.
        val commands = ControlCmd.controlApplianceGroupCmd(listOf(
            ControllableApplianceInfo("SN-A", DeviceTypeSet.SonSW_3D, 0),
            ControllableApplianceInfo("SN-B", DeviceTypeSet.SonSW_3D, 1),
            ControllableApplianceInfo("SN-A", DeviceTypeSet.SonSW_3D, 2),
            ControllableApplianceInfo("SN-A", DeviceTypeSet.SonSW_3D, 2),
            ControllableApplianceInfo("SN-A", DeviceTypeSet.SonDimmer_1D, 0),
            ControllableApplianceInfo("SN-A", DeviceTypeSet.InfraredWarning, 0),
        ), ControlCmd.ControlAction.Off).map { decodeFrame(it.cmdString).json }
        // Frames come out as SN-A's two types, in order of first appearance, followed by SN-B.
        assertEquals(listOf("SN-A" to DeviceTypeSet.SonSW_3D, "SN-A" to DeviceTypeSet.SonDimmer_1D, "SN-B" to DeviceTypeSet.SonSW_3D),
            commands.map { json -> json["sn"]!!.jsonPrimitive.content to DeviceTypeSet.entries.single { json.containsKey(it.raw) } })
        val first = commands[0][DeviceTypeSet.SonSW_3D.raw]!!.jsonObject
        // Indexes 0, 2 and 2 give rlyMask 1 | 4 = 5, so the repeated index adds nothing; Off is
        // sent as rlyAction "0".
        assertEquals(listOf("5", "0"), listOf(first["rlyMask"]!!.jsonPrimitive.content, first["rlyAction"]!!.jsonPrimitive.content))
    }

    @Test
    fun networkTypeChoosesThePrefixAndV2EncryptsWhereV1SendsPlainJson() {
        // Same appliance and action, built once as V1 over LAN and once as V2 over the cloud.
        val lanV1 = ControlCmd.controlApplianceCmd(sn, "sonSW_1D", 0, ControlCmd.ControlAction.On, ProtocolVersion.V1, ENetworkType.Lan)!!
        val cloudV2 = ControlCmd.controlApplianceCmd(sn, "sonSW_1D", 0, ControlCmd.ControlAction.On, ProtocolVersion.V2, ENetworkType.Cloud)!!
        val lan = decodeFrame(lanV1.cmdString)
        val cloud = decodeFrame(cloudV2.cmdString)
        // decodeFrame reports the prefix chosen by the network type and whether the body is
        // encrypted.
        assertEquals(listOf(true, false), listOf(lan.lan, lan.encrypted))
        assertEquals(listOf(false, true), listOf(cloud.lan, cloud.encrypted))
        // The V1 frame carries the serial as plain JSON text, while the V2 frame shows it nowhere
        // in clear.
        assertTrue(lanV1.cmdString.contains("\"sn\":\"$sn\""))
        assertFalse(cloudV2.cmdString.contains(sn))
        // After decryption both frames carry the same top-level keys.
        assertEquals(lan.json.keys, cloud.json.keys)
    }

    @Test
    fun timerParaV2GoesToAListAndBack() {
        // The week-mask list is given in UTC0 form, so no zone shift applies here.
        val timer = TimerParaV2().apply {
            timerBasePara.timerIndex = 3
            timerBasePara.posix = 1_767_268_800L
            timerBasePara.enable = true
            timerBasePara.setWeekMaskUTC0FromProtocol(listOf(false, true, false, false, false, true))
            // Forty flags with indexes 1 and 35 set span two 32-bit words: bit 1 of the first and
            // bit 3 of the second.
            userActionMask = List(40) { it == 1 || it == 35 }
            triggerMask = listOf(true, false, true)
            triggerStatus = listOf(false, false, true)
        }
        val raw = timer.toParaList()
        // Raw order: index, posix, week mask (bits 1 and 5 = 0x22), enable 1, action mask words 2
        // and 8, trigger status [F,F,T] = 4, trigger mask [T,F,T] = 5.
        assertEquals(listOf(3L, 1_767_268_800L, 0x22L, 1L, 2L, 8L, 4L, 5L), raw)
        // Rebuilding from the raw list and encoding again must give the same list, so both
        // directions share one field order.
        val back = TimerParaV2().apply { initialFromRawList(raw) }
        assertEquals(raw, back.toParaList())
        assertEquals(listOf(false, false, true), back.triggerStatus)
    }

    /**
     * The default zone is JVM-wide, so it is put back in finally even if the block throws, and
     * later tests see the zone they started with.
     */
    private fun <T> inZone(zone: String, block: () -> T): T {
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try { return block() } finally { TimeZone.setDefault(saved) }
    }

    /**
     * Sets one user-zone day and returns the UTC0 days it becomes, for a timer at the given local
     * time in the given zone.
     */
    private fun utc0Days(zone: String, localTime: String, day: WeekMaskIndex): List<WeekMaskIndex> = inZone(zone) {
        val base = TimerParaV1.TimerBasePara().apply {
            // The ISO offset and the bracketed zone name are parsed together, giving the epoch
            // second of that local time.
            posix = ZonedDateTime.parse("${localTime}[$zone]").toEpochSecond()
            setWeekMaskForUTC0(WeekMask().apply { setWeekMaskBit(day, true) })
        }
        // The user-zone view of the stored mask must still hold the day that was set, so the shift
        // reverses cleanly.
        assertTrue(base.getWeekMaskForUserTimeZone().getWeekMaskBit(day))
        WeekMaskIndex.entries.filter { base.weekMaskForUTC0.getWeekMaskBit(it) }
    }

    @Test
    fun weekMaskMovesADayWhenTheTimerFallsOnAnotherDayInUtc() {
        // UTC+8: 05:00 local is 21:00 UTC the day before; 09:00 local is the same day
        assertEquals(listOf(WeekMaskIndex.Saturday), utc0Days("Etc/GMT-8", "2026-01-04T05:00:00+08:00", WeekMaskIndex.Sunday))
        // Etc/GMT-8 is UTC+8, since Etc zone names reverse the sign; 09:00 local is 01:00 UTC on
        // the same day.
        assertEquals(listOf(WeekMaskIndex.Monday), utc0Days("Etc/GMT-8", "2026-01-05T09:00:00+08:00", WeekMaskIndex.Monday))
        // UTC-5: 21:00 local is 02:00 UTC the day after
        assertEquals(listOf(WeekMaskIndex.Sunday), utc0Days("Etc/GMT+5", "2026-01-03T21:00:00-05:00", WeekMaskIndex.Saturday))
    }

    @Test
    fun oneOffTimerInThePastMovesToItsNextOccurrence() = inZone("Etc/UTC") {
        val now = System.currentTimeMillis() / 1000
        // The extra 600 s puts the timer's time of day ten minutes after now's; for example, now
        // at 12:00 gives 12:10 two days back, which should move to 12:10 today.
        val twoDaysAgo = now - 2 * 86_400 + 600
        val added = decodeFrame(TimerCmd.addTimerV2Cmd(sn, listOf(0), listOf(), twoDaysAgo, true, WeekMask()).cmdString).json
        val posix = added["timerPara"]!!.jsonArray[1].jsonPrimitive.long
        // The moved time must fall within the next day.
        assertTrue(posix in now..now + 86_400)
        // posix / 60 % 1440 is the minute of the UTC day, which must not change when the timer is
        // moved.
        assertEquals(twoDaysAgo / 60 % (24 * 60), posix / 60 % (24 * 60))
        val repeating = WeekMask().apply { setWeekMaskBit(WeekMaskIndex.Monday, true) }
        val kept = decodeFrame(TimerCmd.addTimerV2Cmd(sn, listOf(0), listOf(), twoDaysAgo, true, repeating).cmdString).json
        // With a weekday set, the timer repeats, so the past posix is sent unchanged.
        assertEquals(twoDaysAgo, kept["timerPara"]!!.jsonArray[1].jsonPrimitive.long)
    }
}
