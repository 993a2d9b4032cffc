/*
 * Feeds controller frames, built with controllerFrame as plain V1 or encrypted V2, through
 * Parser.parse and checks the results. These results are device states, air-quality readings,
 * triggers and timers. The Parser keeps unfinished text between calls, so the streaming test
 * reuses one instance across chunks, while tests that need no carry-over make a fresh one. The
 * tests cover how frames are cut from the stream, how V2 envelopes are decrypted, and how the
 * timer key and unknown enum values are read. The last test calls ProtocolParser directly on a
 * JSON object, skipping framing.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser

import com.dorbefen.kmmprotocolmodule.controllerFrame
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DefaultAction
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.ProtocolParser
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParserTest {
    private val sn = "SN-PARSE"

    @Test
    fun controllerFramesBecomeDeviceTimerAndTriggerResults() = runBlocking {
        // Four installed indexes encoded as a hex bitmask; they yield the four types asserted
        // below.
        val installed = HexToolKit.indexListToHexString(listOf(6, 15, 42, 311))
        val status = """{"sn":"$sn","seq":11,"cmd":"getAck","outputDeviceInstalled":"$installed",
            "sonSW_2D":{"rfInstall":"1","rlyMask":"3","rlyStatus":"1","ledMask":"3","ledStatus":"2","onlineStatus":"1"},
            "sonDimmer_1D":{"rlyMask":"1","rlyStatus":"1","brightPercentMask":"1","brightPercent":[40],"confMask":"1",
              "turnOnMode":[2],"turnOnBrightPercent":[70],"minBrightPercent":[10],"brightAdjSpeed":[20],"onOffBrightAdjSpeed":[3],
              "slowlyOnBrightAdjSpeed":[90],"slowlyOffBrightAdjSpeed":[0],"powerOnStatus":[2]},
            "sonRGBLED":{"rlyMask":"1","rlyStatus":"1","paraMask":"1","para":[255,128,0,90]},
            "sonCurtain_2D":{"rlyMask":"3","paraMask":"3","para":[30,70]},
            "envMonitor_W":{"para":[23,5,55,2,600,8,35,1]},"envMonitorPlus_W":{"para":[21,4,48,6,12,1,150,2,820,1013,3,9]}}"""
        // In the trigger row, the mask 6 gives user actions 1 and 2, and the pair 5, 5 gives
        // detectable appliances 0 and 2, both active; the last value, 10, is the activation delay.
        val triggers = """{"sn":"$sn","seq":12,"cmd":"getTriggerAck","trigger":[[0,204,3,0,6,0,1,5,5,10]],
            "triggerStatus":"8","noDisableTrigger":"8","actionInstalled":"5"}"""
        // The timer row uses the same order as TimerParaV2.toParaList: action mask 6, high word 0,
        // status 1, mask 3.
        val timers = """{"sn":"$sn","seq":13,"cmd":"getTimerAck","timerInstalled":"3","timerPara":[[1,1700000000,5,1,6,0,1,3]]}"""

        // Three frames in one string, the middle one encrypted, give three results in stream
        // order.
        val results = Parser().parse(controllerFrame(status) + controllerFrame(triggers, v2 = true) + controllerFrame(timers))

        assertEquals(listOf(11L, 12L, 13L), results.map { it.baseInfo?.seq })
        val device = results[0].controllableDeviceInfo!!
        // sonCurtain_2D and envMonitorPlus_W are in the JSON but not in this installed list, yet
        // they are still parsed below.
        assertEquals(listOf(DeviceTypeSet.SonSW_2D, DeviceTypeSet.SonDimmer_1D, DeviceTypeSet.SonRGBLED, DeviceTypeSet.EnvMonitor_W),
            device.installedControllableDeviceTypeList)
        fun appliance(type: DeviceTypeSet, index: Int): ControllableApplianceInfo =
            device.updatedControllableApplianceInfoList!!.single { it.devType == type && it.applianceIndex == index }
        // rlyMask 3 with rlyStatus 1 turns appliance 0 on and appliance 1 off; ledStatus 2 is the
        // reverse.
        assertEquals(listOf(true, false), listOf(appliance(DeviceTypeSet.SonSW_2D, 0).status, appliance(DeviceTypeSet.SonSW_2D, 1).status))
        assertEquals(listOf(false, true), listOf(appliance(DeviceTypeSet.SonSW_2D, 0).ledStatus, appliance(DeviceTypeSet.SonSW_2D, 1).ledStatus))
        assertEquals(true, appliance(DeviceTypeSet.SonSW_2D, 1).onlineStatus)
        val dimmer = appliance(DeviceTypeSet.SonDimmer_1D, 0)
        assertEquals(40uL, dimmer.para?.rawValue)
        // powerOnStatus 2 reads as Follow, and turnOnMode 2 as TurnOffValue.
        assertEquals(OnOffStatus.Follow, dimmer.powerOnStatus)
        val conf = dimmer.confInfo!!
        assertEquals(ControllableApplianceInfo.ConfInfo.TurnOnMode.TurnOffValue, conf.turnOnMode)
        assertEquals(listOf(70uL, 10uL), listOf(conf.turnOnPara.rawValue, conf.minBrightPercent.rawValue))
        // The speeds are clamped as they are read: brightAdjSpeed 20 becomes 15, slowlyOn 90
        // becomes 60, and slowlyOff 0 becomes 1, while onOff 3 is kept.
        assertEquals(listOf(15, 3, 60, 1), listOf(conf.brightAdjSpeed, conf.onOffBrightAdjSpeed, conf.slowlyOnBrightAdjSpeed, conf.slowlyOffBrightAdjSpeed))
        val rgb = appliance(DeviceTypeSet.SonRGBLED, 0).para!!
        // The four para values fill the first four RGBW channels in order.
        assertEquals(listOf(255, 128, 0, 90), ParaStructure.RgbwType.entries.take(4).map { rgb.getColor(it) })
        val air = device.updatedAirQualityInfoList!!.single()
        // The eight para values map in order onto the eight air-quality fields, and the record
        // takes the frame's serial.
        assertEquals(listOf(23, 5, 55, 2, 600, 8, 35, 1),
            listOf(air.temperature, air.temperatureDecimal, air.humidity, air.humidityDecimal, air.co2, air.formaldehyde, air.pm2dot5, air.dustSensorFouling))
        assertEquals(sn, air.sn)
        assertTrue(results[0].stringify().contains("\"temperature\":23"))
        // each appliance of a para mask takes its own value
        assertEquals(listOf(30uL, 70uL), listOf(0, 1).map { appliance(DeviceTypeSet.SonCurtain_2D, it).para?.rawValue })
        val airPlus = device.updatedAirQualityPlusInfoList!!.single()
        // In the twelve-value para, these fields come from positions 0, 2, 4, 8, 9 and 11.
        assertEquals(listOf(21, 48, 12, 820, 1013, 9), listOf(airPlus.temperature, airPlus.humidity, airPlus.pm2dot5, airPlus.co2Value, airPlus.pressureValue, airPlus.do32Value))

        val detectable = results[1].detectableDeviceInfo!!
        val trigger = detectable.updatedDetectableApplianceInfoList!!.single()
        assertEquals(DeviceTypeSet.InfraredWarning, trigger.devType)
        assertEquals(3, trigger.applianceIndex)
        assertEquals(listOf(1, 2), trigger.bindUserActionIndexList)
        @Suppress("DEPRECATION")
        assertEquals(listOf(DefaultAction.Notification), trigger.defaultActionList)
        // Mask 5 with status 5 lists appliances 0 and 2, each active.
        assertEquals(listOf(DetectableApplianceStatus(0, true), DetectableApplianceStatus(2, true)), trigger.bindDetectableApplianceStatusList)
        // triggerStatus "8" and noDisableTrigger "8" set bit 3, which matches applianceIndex 3, so
        // the trigger is on and emergency; actionInstalled "5" gives indexes 0 and 2.
        assertEquals(listOf(10, true, true), listOf(trigger.activateDelay, trigger.status, trigger.isEmergency))
        assertEquals(listOf(0, 2), detectable.installedUserActionIndexList)

        val timerInfo = results[2].timerInfo!!
        // timerInstalled "3" sets bits 0 and 1.
        assertEquals(listOf(0, 1), timerInfo.installedTimerIndexList)
        val timer = timerInfo.timerV2ParaList!!.single()
        assertEquals(listOf(1, 1700000000L, true), listOf(timer.timerIndex, timer.posix, timer.enable))
        assertEquals(listOf(1, 2), timer.bindUserActionIndexList)
        // Mask 3 covers appliances 0 and 1; status 1 marks only appliance 0 as active.
        assertEquals(listOf(DetectableApplianceStatus(0, true), DetectableApplianceStatus(1, false)), timer.bindDetectableApplianceStatusList)
    }

    @Test
    fun streamIsSplitIntoFramesWhateverTheChunks() = runBlocking {
        // One Parser for the whole test, since the split cases depend on text carried over between
        // calls.
        val parser = Parser()
        val frame = { seq: Int -> controllerFrame("""{"sn":"$sn","seq":$seq,"cmd":"getAck"}""") }
        // two frames in one chunk
        assertEquals(listOf(1L, 2L), parser.parse(frame(1) + frame(2)).map { it.baseInfo?.seq })
        // a frame split over two chunks
        val split = frame(3)
        // The first ten characters form no whole frame, so they give no result and stay buffered.
        assertEquals(listOf<Long?>(), parser.parse(split.substring(0, 10)).map { it.baseInfo?.seq })
        assertEquals(listOf(3L), parser.parse(split.substring(10)).map { it.baseInfo?.seq })
        // a chunk that ends inside the prefix
        assertEquals(listOf<Long?>(), parser.parse(split.substring(0, 2)).map { it.baseInfo?.seq })
        // Cutting inside the prefix itself must still join up with the next chunk.
        assertEquals(listOf(3L), parser.parse(split.substring(2)).map { it.baseInfo?.seq })
        // text before a prefix is skipped; a frame with no prefix is dropped
        val noPrefix = """{"sn":"$sn","seq":5,"cmd":"getAck"}""" + ProtocolComm.Suffix.raw
        // The leading "junk" is dropped; the frame with a suffix but no prefix yields nothing, so
        // seq 5 is missing while 4 and 6 come through.
        assertEquals(listOf(4L, 6L), parser.parse("junk" + frame(4) + noPrefix + frame(6)).map { it.baseInfo?.seq })
    }

    @Test
    fun v2FramesAreDecryptedAndV1FramesReadAsTheyAre() = runBlocking {
        val json = """{"sn":"$sn","seq":21,"cmd":"getAck"}"""
        // A separate Parser for each case keeps buffered text from one from reaching the other.
        val v1 = Parser().parse(controllerFrame(json)).single()
        val v2 = Parser().parse(controllerFrame(json, v2 = true)).single()
        assertEquals(listOf(sn, Cmd.GetAck, 21L), listOf(v1.baseInfo?.sn, v1.baseInfo?.cmd, v1.baseInfo?.seq))
        assertEquals(listOf(sn, Cmd.GetAck, 21L), listOf(v2.baseInfo?.sn, v2.baseInfo?.cmd, v2.baseInfo?.seq))
        // an envelope that does not decrypt gives no result for any controller
        val forged = Parser().parse(controllerFrame("""{"cmdType":2,"cmdECB":"bm90IGVuY3J5cHRlZA=="}"""))
        // The frame may give one result or none; either way there is no base info.
        assertNull(forged.singleOrNull()?.baseInfo)
    }

    @Test
    fun timerKeyHoldsTimerStringsOrDeletedIndexes() = runBlocking {
        // A V1 timer is a comma-separated string with hex fields, so 6553F100 becomes the posix
        // and 7F is read as well.
        val v1 = Parser().parse(controllerFrame("""{"sn":"$sn","seq":31,"cmd":"getAck","timer":["2,6553F100,7F,1,4,1,1"]}""")).single()
        val timer = v1.timerInfo!!.timerV1ParaList!!.single()
        assertEquals(listOf(2, 0x6553F100L, true, DeviceTypeSet.SonSW_1D), listOf(timer.timerIndex, timer.posix, timer.enable, timer.devType))
        // Under the same key, a plain list of numbers is read as deleted timer indexes instead.
        val deleted = Parser().parse(controllerFrame("""{"sn":"$sn","seq":32,"cmd":"getAck","timer":[1,4]}""")).single()
        assertEquals(listOf(1, 4), deleted.timerInfo!!.deletedTimerIndexList)
    }

    @Test
    fun unknownCmdOrFactoryIdIsLeftUnset() {
        // Enum fields that match no known value stay null while the other fields are still read.
        val json = Json.parseToJsonElement("""{"sn":"$sn","seq":41,"cmd":"noSuchCmd","factoryID":99,"productionID":0}""").jsonObject
        val content = ProtocolParser.parse(json, ProtocolVersion.V1).baseContent!!
        assertNull(content.cmd)
        assertNull(content.factoryID)
        assertEquals(sn, content.sn)
    }
}
