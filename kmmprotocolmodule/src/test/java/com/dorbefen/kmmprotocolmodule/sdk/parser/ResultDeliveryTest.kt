/*
 * Checks what happens after a parsed controller result: waiting callbacks fire and the
 * controller's model is stored. Each answer runs one sonSW_3D frame through a shared Parser. The
 * callback caches and KMMDatabase are objects whose state outlives a single test, so each test
 * uses its own serial to keep entries apart. Each callback test inserts before answering and
 * checks that non-matching answers are skipped and a repeat answer does not fire again.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser

import com.dorbefen.kmmprotocolmodule.cache.CommandResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.controllerFrame
import com.dorbefen.kmmprotocolmodule.dababase.KMMDatabase
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.CtrlQueryCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.SeqSyncCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Each parsed result reaches the waiting callbacks once, and the controller's model. */
class ResultDeliveryTest {
    private val parser = Parser()

    /**
     * rlyStatus equals the mask, so every appliance covered by the mask is reported as on.
     */
    private fun answer(sn: String, seq: Int, relayMask: String = "1") = runBlocking {
        parser.parse(controllerFrame("""{"sn":"$sn","seq":$seq,"cmd":"getAck","sonSW_3D":{"rlyMask":"$relayMask","rlyStatus":"$relayMask"}}"""))
    }

    @Test
    fun commandResponseCallbackFiresOnceForItsSnCmdAndSeq() {
        val fired = mutableListOf<Long>()
        CommandResponseCallbackCache.insertCallback("SN-CR", Cmd.GetAck, 7) { _, _, seq, _ -> fired.add(seq) }
        // The wrong seq and then the wrong serial must not fire; the first matching answer fires
        // and removes the entry, so the repeat does nothing.
        answer("SN-CR", 8)
        answer("SN-OTHER", 7)
        answer("SN-CR", 7)
        answer("SN-CR", 7)
        assertEquals(listOf(7L), fired)
    }

    @Test
    fun ctrlQueryCallbackFiresOnceForItsAppliance() {
        val fired = mutableListOf<Boolean?>()
        CtrlQueryCmdResponseCallbackCache.insertCallback("SN-CQ", DeviceTypeSet.SonSW_3D, 2) { _, _, index, result ->
            fired.add(result.controllableDeviceInfo?.updatedControllableApplianceInfoList?.single { it.applianceIndex == index }?.status)
        }
        // Mask 1 covers only appliance 0, so the callback waiting on index 2 stays put; mask 4
        // sets bit 2 and fires once with status true; the third answer finds nothing left.
        answer("SN-CQ", 1, relayMask = "1")
        answer("SN-CQ", 2, relayMask = "4")
        answer("SN-CQ", 3, relayMask = "4")
        assertEquals(listOf<Boolean?>(true), fired)
    }

    @Test
    fun seqSyncCallbackFiresOnceForItsSnAndSeq() {
        val fired = mutableListOf<Int>()
        SeqSyncCmdResponseCallbackCache.insertCallback("SN-SS", 9) { _, seq, _ -> fired.add(seq) }
        answer("SN-SS", 10)
        answer("SN-SS", 9)
        answer("SN-SS", 9)
        assertEquals(listOf(9), fired)
    }

    @Test
    fun controllerModelIsThereAfterAResultAndGoneAfterRemove() = runBlocking {
        // Starts absent and appears only once a result for that serial has been parsed.
        assertNull(KMMDatabase.getWiFiDeviceModel("SN-DB"))
        answer("SN-DB", 1)
        assertEquals("SN-DB", KMMDatabase.getWiFiDeviceModel("SN-DB")?.sn)
        KMMDatabase.removeWiFiDeviceModel("SN-DB")
        assertNull(KMMDatabase.getWiFiDeviceModel("SN-DB"))
    }
}
