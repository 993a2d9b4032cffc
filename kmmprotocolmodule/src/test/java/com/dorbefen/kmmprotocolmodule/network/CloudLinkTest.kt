/*
 * Exercises the cloud link against CloudServerStandIn with three tests: a control round trip over
 * the WebSocket, an automatic reconnect after the server restarts, and two startConnect calls
 * followed by one disconnect. The tests wait for state by polling against a deadline.
 * WebSocketClientManager, SchedulePoster and the callback caches are used through their type
 * names, so their state carries into the next test, and each test disconnects at the end.
 */
package com.dorbefen.kmmprotocolmodule.network

import com.dorbefen.kmmprotocolmodule.network.webSocket.WebSocketClientManager
import com.dorbefen.kmmprotocolmodule.sdk.command.ControlCmd
import com.dorbefen.kmmprotocolmodule.stubs.CloudServerStandIn
import com.dorbefen.kmmprotocolmodule.task.commandSender.CmdSenderTask
import com.dorbefen.kmmprotocolmodule.task.commandSender.SchedulePoster
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.CtrlQueryCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CloudLinkTest {
    private val sn = "SN-CLOUD-1"
    private val mac = "AA:BB:CC:00:00:09"

    /**
     * Returns the relay status reported for SonSW_3D appliance 2, or null when none arrives within
     * 5 seconds. The queue hands the value from the callback's thread to the test thread.
     */
    private fun controlAndAwaitStatus(action: ControlCmd.ControlAction): Boolean? {
        // the cache removes a callback's entry only after the callback returned: a new entry for
        // the same key must not be put in before that
        Thread.sleep(200)
        val statuses = LinkedBlockingQueue<Boolean>()
        CtrlQueryCmdResponseCallbackCache.insertCallback(sn, DeviceTypeSet.SonSW_3D, 2) { _, _, _, result ->
            result.controllableDeviceInfo?.updatedControllableApplianceInfoList
                ?.first { it.applianceIndex == 2 }?.status?.let { statuses.add(it) }
        }
        val command = ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_3D.raw, 2, action)!!
        // Sent without a network type, unlike in LanLinkTest; no TCP client exists in these tests.
        CmdSenderTask.send(mac, command.cmdString)
        return statuses.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun controlCommandGoesOverTheCloudAndItsAnswerReachesTheCallback() = runBlocking {
        CloudServerStandIn().use { cloud ->
            WebSocketClientManager.startConnect("localhost", 1, "token")
            val deadline = System.currentTimeMillis() + 10000
            while (!WebSocketClientManager.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(100)
            assertTrue(WebSocketClientManager.isConnected())
            // Started only after the link is up; commands sent before start stay queued until
            // then.
            SchedulePoster.start()
            try {
                assertEquals(true, controlAndAwaitStatus(ControlCmd.ControlAction.On))
                // The server's own relay state must also change, so the callback's value is not
                // the only evidence.
                assertEquals(true, cloud.logic.relayState(sn, DeviceTypeSet.SonSW_3D, 2))
                assertEquals(false, controlAndAwaitStatus(ControlCmd.ControlAction.Off))
            } finally {
                SchedulePoster.stop()
                WebSocketClientManager.disconnect()
            }
            assertFalse(WebSocketClientManager.isConnected())
        }
    }

    @Test
    fun clientReconnectsWhenTheCloudIsBackAfterItWentDown() = runBlocking {
        try {
            CloudServerStandIn().use {
                WebSocketClientManager.startConnect("localhost", 1, "token")
                val deadline = System.currentTimeMillis() + 10000
                while (!WebSocketClientManager.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(100)
                assertTrue(WebSocketClientManager.isConnected())
            }
            // the session ends and at least one reconnect is refused while the cloud is down
            Thread.sleep(5000)
            // A new server with no startConnect after it, so a session can only come from the
            // client reconnecting on its own.
            CloudServerStandIn().use { cloud ->
                val deadline = System.currentTimeMillis() + 10000
                while (cloud.openSessions.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(100)
                // Exactly one session: the reconnect must not open a second one.
                assertEquals(1, cloud.openSessions.get())
            }
        } finally {
            // Stops the reconnect attempts so they cannot reach the servers of later tests.
            WebSocketClientManager.disconnect()
        }
    }

    @Test
    fun connectingAgainThenDisconnectingLeavesNoSessionOpen() = runBlocking {
        CloudServerStandIn().use { cloud ->
            WebSocketClientManager.startConnect("localhost", 1, "token")
            // Calls startConnect twice in a row; the disconnect below must then close whatever
            // either call opened.
            WebSocketClientManager.startConnect("localhost", 1, "token")
            val deadline = System.currentTimeMillis() + 10000
            while (!WebSocketClientManager.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(100)
            // time for a session that the replaced client might open again
            Thread.sleep(1000)
            WebSocketClientManager.disconnect()
            val closeDeadline = System.currentTimeMillis() + 3000
            while (cloud.openSessions.get() != 0 && System.currentTimeMillis() < closeDeadline) Thread.sleep(100)
            // Zero within 3 seconds means no session from either call stayed open or was opened
            // again.
            assertEquals(0, cloud.openSessions.get())
        }
    }
}
