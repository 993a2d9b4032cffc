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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class LanLinkTest {
    private val host = InetAddress.getLoopbackAddress().hostAddress
    private val sn = "SN-LAN-1"
    private val mac = "AA:BB:CC:00:00:01"

    @After
    fun tearDown() {
        SchedulePoster.stop()
        TcpClientManager.removeControllerTcpClient(mac)
        Thread.sleep(300)
    }

    private fun controlAndAwaitStatus(action: ControlCmd.ControlAction): Boolean? {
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
            assertEquals(true, controller.logic.relayState(sn, DeviceTypeSet.SonSW_2D, 1))
            assertEquals(false, controlAndAwaitStatus(ControlCmd.ControlAction.Off))
        }
    }

    @Test
    fun clientReconnectsAfterTheControllerDropsTheLink() = runBlocking {
        ControllerStandIn().use { controller ->
            assertEquals(TcpClient.ETcpSocketStatus.Connected, TcpClientManager.createControllerTcpClient(host, mac))
            controller.dropLinks()
            val deadline = System.currentTimeMillis() + 8000
            while (controller.acceptedCount < 2 && System.currentTimeMillis() < deadline) Thread.sleep(100)
            assertEquals(2, controller.acceptedCount)
            SchedulePoster.start()
            assertEquals(true, controlAndAwaitStatus(ControlCmd.ControlAction.On))
        }
    }
}
