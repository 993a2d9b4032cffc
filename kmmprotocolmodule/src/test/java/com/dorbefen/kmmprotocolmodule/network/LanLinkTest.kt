/*
 * Exercises the LAN link against ControllerStandIn on the loopback address. It covers a control
 * round trip, the reconnect after the controller drops the link, a second create after the address
 * changed, and a create with nothing listening. It also covers the order in which the send queue
 * posts and stop discarding what is queued. TcpClientManager, SchedulePoster and the callback
 * caches are used through their type names, so their state carries between tests, and tearDown
 * resets the parts these tests touch.
 */
package com.dorbefen.kmmprotocolmodule.network

import com.dorbefen.kmmprotocolmodule.network.tcp.TcpClient
import com.dorbefen.kmmprotocolmodule.network.tcp.TcpClientManager
import com.dorbefen.kmmprotocolmodule.sdk.command.ControlCmd
import com.dorbefen.kmmprotocolmodule.stubs.ControllerStandIn
import com.dorbefen.kmmprotocolmodule.task.commandSender.CmdSenderTask
import com.dorbefen.kmmprotocolmodule.task.commandSender.SchedulePoster
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.CtrlQueryCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LanLinkTest {
    private val host = InetAddress.getLoopbackAddress().hostAddress
    private val sn = "SN-LAN-1"
    private val mac = "AA:BB:CC:00:00:01"

    /**
     * Runs after every test, whether it passed or failed. The 300 ms pause comes before the next
     * test creates a client for the same mac.
     */
    @After
    fun tearDown() {
        SchedulePoster.stop()
        TcpClientManager.removeControllerTcpClient(mac)
        Thread.sleep(300)
    }

    /**
     * Works like the cloud test's helper, but for SonSW_2D appliance 1, with the network type set
     * to Lan both when the command is built and when it is sent.
     */
    private fun controlAndAwaitStatus(action: ControlCmd.ControlAction): Boolean? {
        // the cache removes a callback's entry only after the callback returned: a new entry for
        // the same key must not be put in before that
        Thread.sleep(200)
        val statuses = LinkedBlockingQueue<Boolean>()
        CtrlQueryCmdResponseCallbackCache.insertCallback(sn, DeviceTypeSet.SonSW_2D, 1) { _, _, _, result ->
            result.controllableDeviceInfo?.updatedControllableApplianceInfoList
                ?.first { it.applianceIndex == 1 }?.status?.let { statuses.add(it) }
        }
        val command = ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_2D.raw, 1, action, networkType = ENetworkType.Lan)!!
        CmdSenderTask.send(mac, command.cmdString, networkType = ENetworkType.Lan)
        return statuses.poll(5, TimeUnit.SECONDS)
    }

    @Test
    fun controlCommandReachesControllerAndItsAnswerReachesTheCallback() = runBlocking {
        ControllerStandIn().use { controller ->
            assertEquals(TcpClient.ETcpSocketStatus.Connected, TcpClientManager.createControllerTcpClient(host, mac))
            SchedulePoster.start()
            assertEquals(true, controlAndAwaitStatus(ControlCmd.ControlAction.On))
            // The controller's own relay state must also have changed, not only the status seen by
            // the callback.
            assertEquals(true, controller.logic.relayState(sn, DeviceTypeSet.SonSW_2D, 1))
            assertEquals(false, controlAndAwaitStatus(ControlCmd.ControlAction.Off))
        }
    }

    @Test
    fun clientReconnectsAfterTheControllerDropsTheLink() = runBlocking {
        ControllerStandIn().use { controller ->
            assertEquals(TcpClient.ETcpSocketStatus.Connected, TcpClientManager.createControllerTcpClient(host, mac))
            // Closes the controller's side of the link; the client has to notice this and connect
            // again on its own.
            controller.dropLinks()
            val deadline = System.currentTimeMillis() + 8000
            // acceptedCount reaching 2 means one reconnect happened within 8 seconds. The command
            // below then proves the new link carries traffic.
            while (controller.acceptedCount < 2 && System.currentTimeMillis() < deadline) Thread.sleep(100)
            assertEquals(2, controller.acceptedCount)
            SchedulePoster.start()
            assertEquals(true, controlAndAwaitStatus(ControlCmd.ControlAction.On))
        }
    }

    @Test
    fun createAgainAfterTheControllersAddressChangedConnectsToTheNewAddress() = runBlocking {
        // the controller first answers at another loopback address, then moves
        ServerSocket(8088, 50, InetAddress.getByName("127.0.0.2")).use {
            assertEquals(TcpClient.ETcpSocketStatus.Connected, TcpClientManager.createControllerTcpClient("127.0.0.2", mac))
        }
        ControllerStandIn().use {
            // Same mac, new host: the command below has to reach the controller at the new
            // address.
            assertEquals(TcpClient.ETcpSocketStatus.Connected, TcpClientManager.createControllerTcpClient(host, mac))
            SchedulePoster.start()
            assertEquals(true, controlAndAwaitStatus(ControlCmd.ControlAction.On))
        }
    }

    @Test
    fun nothingListeningGivesDisconnectedAndKeepsNoClient() = runBlocking {
        assertEquals(TcpClient.ETcpSocketStatus.Disconnected, TcpClientManager.createControllerTcpClient(host, mac))
        ControllerStandIn().use { controller ->
            TcpClientManager.sendDataToController(mac, ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_2D.raw, 0, ControlCmd.ControlAction.On)!!.cmdString)
            Thread.sleep(4000)
            // No accepted link after 4 seconds shows that the failed create left nothing trying to
            // connect.
            assertEquals(0, controller.acceptedCount)
        }
    }

    @Test
    fun queueSendsHighBeforeLowAndEachMacOnItsOwn() = runBlocking {
        val otherMac = "AA:BB:CC:00:00:02"
        ControllerStandIn().use { controller ->
            TcpClientManager.createControllerTcpClient(host, mac)
            TcpClientManager.createControllerTcpClient(host, otherMac)
            // Queues one command and returns its seq; the 200 ms pause keeps the queueing order
            // fixed.
            fun queue(targetMac: String, priority: SchedulePoster.ECmdPriority): Long {
                val command = ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_2D.raw, 0, ControlCmd.ControlAction.On, networkType = ENetworkType.Lan)!!
                CmdSenderTask.send(targetMac, command.cmdString, priority, ENetworkType.Lan)
                Thread.sleep(200)
                return command.seq.toLong()
            }
            val lowFirst = queue(mac, SchedulePoster.ECmdPriority.Low)
            val lowSecond = queue(mac, SchedulePoster.ECmdPriority.Low)
            val high = queue(mac, SchedulePoster.ECmdPriority.High)
            val other = queue(otherMac, SchedulePoster.ECmdPriority.Low)
            // Everything above was queued before the poster started, so the priorities decide the
            // order rather than the timing of the calls.
            SchedulePoster.start()
            val deadline = System.currentTimeMillis() + 5000
            while (controller.logic.receivedSeqs.size < 4 && System.currentTimeMillis() < deadline) Thread.sleep(50)
            val received = controller.logic.receivedSeqs.toList()
            // For mac, the high command goes first and the two low ones follow in the order they
            // were queued.
            assertEquals(listOf(high, lowFirst, lowSecond), received.filter { it != other })
            // The other mac's command was queued last, yet it arrives before lowSecond. Each mac's
            // queue is therefore posted on its own rather than behind mac's queue.
            assertTrue(received.indexOf(other) < received.indexOf(lowSecond))
            // tearDown removes only mac, so the second client is removed here.
            TcpClientManager.removeControllerTcpClient(otherMac)
        }
    }

    @Test
    fun stopDropsWhatIsStillQueued() = runBlocking {
        ControllerStandIn().use { controller ->
            TcpClientManager.createControllerTcpClient(host, mac)
            val command = ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_2D.raw, 0, ControlCmd.ControlAction.On, networkType = ENetworkType.Lan)!!
            CmdSenderTask.send(mac, command.cmdString, networkType = ENetworkType.Lan)
            Thread.sleep(200)
            // The command is still queued because the poster was never started; stop has to
            // discard it.
            SchedulePoster.stop()
            Thread.sleep(300)
            SchedulePoster.start()
            Thread.sleep(500)
            assertEquals(listOf<Long>(), controller.logic.receivedSeqs.toList())
        }
    }
}
