/*
 * Builds one command through each facade (ControlCmd, ConfigureCmd, GetInfoCmd, GatewayCmd,
 * AddAndDelDeviceCmd, TimerCmd, LinkageCmd) and reads its frame back through decodeFrame, so both
 * plain and encrypted frames pass. The json helper checks the fields every command shares. Each
 * test then compares the device-type object, or the named fields, with the expected values. Masks
 * are hex text of a bit set in which bit n stands for index n: index 0 gives "1", index 1 gives
 * "2" and index 2 gives "4". Values such as brightness stay numbers.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.decodeFrame
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DefaultAction
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMaskIndex
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each facade's frame decodes back to the sn, seq, cmd and device content that was asked for. */
class CommandFacadeTest {
    private val sn = "SN-CMD"

    /** The frame's JSON, after checking its sn and that it carries the returned seq. */
    private fun json(commandData: CommandData?, expectedCmd: String): JsonObject {
        // The !! fails the test when a facade returns null instead of a command.
        val json = decodeFrame(commandData!!.cmdString).json
        assertEquals(sn, json["sn"]?.jsonPrimitive?.content)
        // The seq in the frame must equal the seq the facade reports, compared as a Long.
        assertEquals(commandData.seq.toLong(), json["seq"]?.jsonPrimitive?.long)
        assertEquals(expectedCmd, json["cmd"]?.jsonPrimitive?.content)
        return json
    }

    /**
     * JsonElement equality compares content, so key order in the expected text does not matter.
     */
    private fun obj(text: String) = Json.parseToJsonElement(text)

    private fun appliance(type: DeviceTypeSet, index: Int) = ControllableApplianceInfo(sn, type, index)

    @Test
    fun controlCmdBuildsEachControlJob() {
        // Index 1 sets bit 1 in rlyMask. rlyAction has the same bit set, which is what On gives;
        // Off leaves it clear.
        val onOff = json(ControlCmd.controlApplianceCmd(sn, "sonSW_2D", 1, ControlCmd.ControlAction.On), "set")
        assertEquals(obj("""{"rlyMask":"2","rlyAction":"2"}"""), onOff["sonSW_2D"])
        val dimmer = json(ControlCmd.adjustableLightControlCmd(appliance(DeviceTypeSet.SonDimmer_1D, 0), ParaStructure(55)), "set")
        assertEquals(obj("""{"rlyMask":"1","rlyAction":"1","brightPercentMask":"1","brightPercent":55}"""), dimmer["sonDimmer_1D"])
        val warmCold = ParaStructure().apply { setTemperatureLampBright(80u); setTemperatureLampTemp(30u) }
        val temperature = json(ControlCmd.adjustableLightControlCmd(appliance(DeviceTypeSet.SonTempLED, 0), warmCold), "set")
        // Brightness sits in the low byte and colour temperature from bit 8 up: 80 + (30 shl 8) =
        // 80 + 7680 = 7760.
        assertEquals(obj("""{"rlyMask":"1","rlyAction":"1","brightPercentMask":"1","brightPercent":${80 + (30 shl 8)}}"""), temperature["sonTempLED"])
        // Each channel is set to its raw value plus one, so the expected lists read 1, 2, 3 and so
        // on.
        val colour = ParaStructure().apply { ParaStructure.RgbwType.entries.forEach { setColor(it, it.raw + 1) } }
        val rgbw = json(ControlCmd.adjustableLightControlCmd(appliance(DeviceTypeSet.SonRGBWLED, 0), colour), "set")
        // All five channels go into para for an RGBW light.
        assertEquals(obj("""{"rlyMask":"1","rlyAction":"1","paraMask":"1","para":[1,2,3,4,5]}"""), rgbw["sonRGBWLED"])
        val ir = json(ControlCmd.irControlCmd(appliance(DeviceTypeSet.SonIR, 0), ParaStructure.IrCmd.Send, 3), "set")
        // Send sits from bit 12 up, with the code 3 below it: 4096 + 3 = 4099.
        assertEquals(obj("""{"paraMask":"1","para":${(1 shl 12) + 3}}"""), ir["sonIR"])
        val curtain = json(ControlCmd.curtainControlCmd(appliance(DeviceTypeSet.SonCurtain_1D, 0), ParaStructure.CurtainAction.Open), "set")
        // curtainAction is a number, not hex text like the mask; Open gives 2.
        assertEquals(obj("""{"curtainMask":"1","curtainAction":2}"""), curtain["sonCurtain_1D"])
        val located = json(ControlCmd.curtainWithLocationPercentageControlCmd(appliance(DeviceTypeSet.SonCurtainLoc, 0), 40), "set")
        assertEquals(obj("""{"paraMask":"1","para":40}"""), located["sonCurtainLoc"])
        val stop = json(ControlCmd.curtainWithLocationActionControlCmd(appliance(DeviceTypeSet.SonCurtainLoc, 0), ParaStructure.CurtainWithLocAction.Stop), "set")
        // Stop is sent as the value 255, in the same para field that carries a percentage.
        assertEquals(obj("""{"paraMask":"1","para":255}"""), stop["sonCurtainLoc"])
        val activate = json(ControlCmd.activateDetectableApplianceCmd(DetectableApplianceInfo(sn, DeviceTypeSet.InfraredWarning, 3)), "doTrigger")
        assertEquals(3L, activate["triggerIndex"]?.jsonPrimitive?.long)
    }

    @Test
    fun configureCmdBuildsEachSetting() {
        // powerOnStatus holds On's raw 1 in a list, and confMask selects appliance 1.
        val powerOn = json(ConfigureCmd.modifyApplianceOnOffStatus(appliance(DeviceTypeSet.SonSW_2D, 1), OnOffStatus.On), "set")
        assertEquals(obj("""{"confMask":"2","powerOnStatus":[1]}"""), powerOn["sonSW_2D"])
        // Follow is 2, and each appliance has two status bits. Appliance 1 takes bits 2 and 3, so
        // 2 shl 2 = 8, and onOffRlyMask marks index 1 as 2. MomSon uses this form and the mom_son
        // key instead of confMask.
        val momSon = json(ConfigureCmd.modifyApplianceOnOffStatus(appliance(DeviceTypeSet.MomSon, 1), OnOffStatus.Follow), "set")
        assertEquals(obj("""{"onOffStatus":"8","onOffRlyMask":"2"}"""), momSon["mom_son"])
        val minimum = json(ConfigureCmd.modifyMinimumBrightPercent(appliance(DeviceTypeSet.SonDimmer_1D, 0), 20), "set")
        assertEquals(obj("""{"confMask":"1","minBrightPercent":[20]}"""), minimum["sonDimmer_1D"])
        val turnOn = json(ConfigureCmd.modifyTurnOnBrightPercent(appliance(DeviceTypeSet.SonDimmer_1D, 0), 70), "set")
        assertEquals(obj("""{"confMask":"1","turnOnBrightPercent":[70]}"""), turnOn["sonDimmer_1D"])
        val warmCold = json(ConfigureCmd.modifyTemperatureLedTurnOnPara(appliance(DeviceTypeSet.SonTempLED, 0), 60, 20), "set")
        // Packed as in the control case: 60 + (20 shl 8) = 60 + 5120 = 5180.
        assertEquals(obj("""{"confMask":"1","turnOnBrightPercent":[${60 + (20 shl 8)}]}"""), warmCold["sonTempLED"])
        val speed = json(ConfigureCmd.modifyOnOffBrightAdjustSpeed(appliance(DeviceTypeSet.SonDimmer_1D, 0), 7), "set")
        assertEquals(obj("""{"confMask":"1","onOffBrightAdjSpeed":[7]}"""), speed["sonDimmer_1D"])
        val colour = ParaStructure().apply { ParaStructure.RgbwType.entries.forEach { setColor(it, it.raw + 1) } }
        val rgb = json(ConfigureCmd.modifyRGBDeviceTurnOnPara(appliance(DeviceTypeSet.SonRGBLED, 0), colour), "set")
        // The turn-on setting of an RGB light keeps only the first four of the five channels that
        // were set.
        assertEquals(obj("""{"confMask":"1","turnOnBrightPercent":[1,2,3,4]}"""), rgb["sonRGBLED"])
    }

    @Test
    fun getInfoGatewayAndDeviceCommandsCarryTheirInputs() {
        assertEquals(0L, json(GetInfoCmd.getAllInfoCmd(sn), "get")["confVer"]?.jsonPrimitive?.long)
        val status = json(GetInfoCmd.getApplianceStatusCmd(appliance(DeviceTypeSet.SonSW_3D, 2)), "getStatus")
        assertEquals(obj("""{"rlyMask":"4"}"""), status["sonSW_3D"])
        assertEquals(obj("""["fwVersion"]"""), json(GatewayCmd.getGatewayFirmwareVersionCmd(sn), "get")["field"])
        val upgrade = json(GatewayCmd.startGatewayFirmwareUpgrade(sn, "fw.example", 8080, "/fw.bin"), "fwUpgrade")
        // content reads both strings and numbers, so the port is compared as the text 8080.
        assertEquals(listOf("fw.example", "8080", "/fw.bin"), listOf("updateUrl", "updatePort", "fwPath").map { upgrade[it]?.jsonPrimitive?.content })
        // The scan commands are checked only for sn, seq and cmd.
        json(AddAndDelDeviceCmd.startScan(sn), "rfScan")
        json(AddAndDelDeviceCmd.stopScan(sn), "rfCancel")
        assertEquals("sonSW_1S_433_2262", json(AddAndDelDeviceCmd.addRF433Device(sn, DeviceTypeSet.SonSW_1S_433_2262), "rfSend")["slaveType"]?.jsonPrimitive?.content)
        // Index 4 comes out as [1] here but as [4] in the ViaDeviceIndex form below, so only that
        // form carries the number unchanged.
        assertEquals(obj("[1]"), json(AddAndDelDeviceCmd.deleteControllableDevice(sn, DeviceTypeSet.SonSW_3D, 4), "rfDel")["sonSW_3D"])
        assertEquals(obj("[4]"), json(AddAndDelDeviceCmd.deleteControllableDeviceViaDeviceIndex(sn, DeviceTypeSet.SonSW_3D, 4), "rfDel")["sonSW_3D"])
        assertEquals(2L, json(AddAndDelDeviceCmd.deleteDetectableDevice(sn, DeviceTypeSet.InfraredWarning, 2), "delInputDevice")["inputDeviceIndex"]?.jsonPrimitive?.long)
    }

    @Test
    fun timerCmdBuildsV1AndV2Timers() {
        val monday = WeekMask().apply { setWeekMaskBit(WeekMaskIndex.Monday, true) }
        val noon = 1_767_268_800L // 2026-01-01T12:00:00Z, a repeating timer keeps it as given
        assertEquals(obj("""["timer"]"""), json(TimerCmd.getAllTimerCmd(sn), "get")["field"])
        // fields: index, posix, week mask (UTC 0), enable, device type number, action mask, relay mask
        @Suppress("DEPRECATION")
        val v1Added = json(TimerCmd.addTimerV1Cmd(appliance(DeviceTypeSet.SonSW_2D, 1), noon, true, true, monday), "addTimer")["timer"]!!
            .jsonArray.single().jsonPrimitive.content.split(",")
        // Position 2, the week mask, is left out of the check. Add gives index 0, then the posix
        // as upper-case hex, enable 1, device type number 6, and 2 for both the action mask and
        // the relay mask of relay 1.
        assertEquals(listOf("0", noon.toString(16).uppercase(), "1", "6", "2", "2"), v1Added.filterIndexed { index, _ -> index != 2 })
        @Suppress("DEPRECATION")
        val v1Fields = json(TimerCmd.modifyTimerV1Cmd(5, appliance(DeviceTypeSet.SonSW_2D, 1), noon, true, true, monday), "modifyTimer")["timer"]!!
            .jsonArray.single().jsonPrimitive.content.split(",")
        assertEquals(listOf("5", noon.toString(16).uppercase(), "1", "6", "2", "2"), v1Fields.filterIndexed { index, _ -> index != 2 })
        @Suppress("DEPRECATION")
        assertEquals(obj("[5]"), json(TimerCmd.deleteTimerV1Cmd(sn, 5), "delTimer")["timer"])

        // Trigger 0 is set on and trigger 3 off; both end up in the mask.
        val statuses = listOf(DetectableApplianceStatus(0, true), DetectableApplianceStatus(3, false))
        val v2 = json(TimerCmd.addTimerV2Cmd(sn, listOf(1, 2), statuses, noon, true, monday), "addTimer2")
        // timerPara is read back through TimerParaV2, so it must hold exactly 8 numbers. Otherwise
        // every field keeps its starting value and the checks below fail.
        val timer = TimerParaV2().apply { initialFromRawList(v2["timerPara"]!!.jsonArray.map { it.jsonPrimitive.long }) }
        assertEquals(listOf(0, noon, true), listOf(timer.timerBasePara.timerIndex, timer.timerBasePara.posix, timer.timerBasePara.enable))
        // User actions 1 and 2 become bits 1 and 2 of the 64-bit user-action mask.
        assertEquals(listOf(1, 2), timer.userActionMask.indices.filter { timer.userActionMask[it] })
        assertEquals(listOf(0, 3), timer.triggerMask.indices.filter { timer.triggerMask[it] })
        // Only trigger 0 is on; trigger 3 is masked but off.
        assertEquals(listOf(0), timer.triggerStatus.indices.filter { timer.triggerStatus[it] })
        val modified = json(TimerCmd.modifyTimerV2Cmd(sn, 6, listOf(1), statuses, noon, false, monday), "modifyTimer2")
        // Positions 0, 1 and 3 hold index 6, the posix and 0 for the disabled timer.
        assertEquals(listOf(6L, noon, 0L), modified["timerPara"]!!.jsonArray.map { it.jsonPrimitive.long }.let { listOf(it[0], it[1], it[3]) })
        assertEquals(obj("[6]"), json(TimerCmd.deleteTimerV2Cmd(sn, 6), "delTimer2")["timerPara"])
    }

    @Test
    fun linkageCmdBuildsUserActionsAndTriggerSettings() {
        val colour = ParaStructure().apply { ParaStructure.RgbwType.entries.forEach { setColor(it, it.raw + 1) } }
        // Five entries yield three commands: one per RGB appliance, one for both dimmer appliances
        // together, and none for the InfraredWarning entry.
        val actions = LinkageCmd.addUserActionListCmd(sn, listOf(
            LinkageCmd.UserActionInfoNew(DeviceTypeSet.SonRGBLED, 0, true, colour),
            LinkageCmd.UserActionInfoNew(DeviceTypeSet.SonDimmer_1D, 2, true, ParaStructure(60)),
            LinkageCmd.UserActionInfoNew(DeviceTypeSet.SonRGBLED, 1, false, colour),
            LinkageCmd.UserActionInfoNew(DeviceTypeSet.InfraredWarning, 0, true, ParaStructure()),
            LinkageCmd.UserActionInfoNew(DeviceTypeSet.SonDimmer_1D, 0, true, ParaStructure(30)),
        )).map { json(it, "addAction") }
        // devType is a number: 42 for both RGB commands and 15 for the dimmer.
        assertEquals(listOf(42L, 42L, 15L), actions.map { it["devType"]?.jsonPrimitive?.long })
        // The first RGB command switches appliance 0 on and carries four channels, 1 to 4.
        assertEquals(obj("""{"rlyAction":"1","rlyMask":"1","para":[1,2,3,4],"paraMask":"1"}"""), JsonObject(actions[0].filterKeys { it in setOf("rlyAction", "rlyMask", "para", "paraMask") }))
        // The second RGB command switches appliance 1 (mask 2) off (action 0).
        assertEquals(listOf("0", "2"), actions[1].let { listOf(it["rlyAction"]!!.jsonPrimitive.content, it["rlyMask"]!!.jsonPrimitive.content) })
        // Appliances 0 and 2 give 5 = 1 + 4 for both mask and action. para lists their values in
        // index order, 30 before 60, even though the 60 entry came first.
        assertEquals(obj("""{"rlyAction":"5","rlyMask":"5","para":[30,60],"paraMask":"5"}"""), JsonObject(actions[2].filterKeys { it in setOf("rlyAction", "rlyMask", "para", "paraMask") }))

        val trigger = DetectableApplianceInfo(sn, DeviceTypeSet.InfraredWarning, 3)
        val bound = json(LinkageCmd.bindUserActionListAndDetectableApplianceStatusListCmd(trigger, listOf(1, 2),
            listOf(DetectableApplianceStatus(0, true), DetectableApplianceStatus(5, false))), "setTriggerAction")
        // Actions 1 and 2 give actionMask 2 + 4 = 6. The statuses for triggers 0 and 5 give mask 1
        // + 32 = 33, which is hex 21. Only trigger 0 is on, so the status is 1.
        assertEquals(listOf("3", "6", "1", "21"), listOf("triggerIndex", "actionMask", "triggerStatus", "triggerMask").map { bound[it]!!.jsonPrimitive.content })
        val status = json(LinkageCmd.modifyDetectableDeviceStatus(trigger, true), "setTriggerStatus")
        // Trigger 3 alone is bit 3, which is 8 in both the status and the mask.
        assertEquals(listOf("8", "8"), listOf(status["triggerStatus"]!!.jsonPrimitive.content, status["triggerMask"]!!.jsonPrimitive.content))
        val defaultAction = json(LinkageCmd.modifyDetectableDeviceTriggeredDefaultAction(trigger, listOf(DefaultAction.Alarm)), "setTriggerDefaultAction")
        // Alarm's raw 1 becomes bit 1 of the mask, which is 2.
        assertEquals(listOf("3", "2"), listOf(defaultAction["triggerIndex"]!!.jsonPrimitive.content, defaultAction["defaultActionMask"]!!.jsonPrimitive.content))
        assertEquals(30L, json(LinkageCmd.modifyDetectableDeviceTriggeredDelay(trigger, 30), "setTriggerDelay")["delay"]?.jsonPrimitive?.long)
        val emergency = json(LinkageCmd.modifyDetectableDeviceEmergencyStatus(trigger, true), "setNoDisableTrigger")
        // The same bit 3 as in the status command, this time under noDisableTrigger.
        assertEquals(listOf("8", "8"), listOf(emergency["noDisableTrigger"]!!.jsonPrimitive.content, emergency["triggerMask"]!!.jsonPrimitive.content))
    }
}
