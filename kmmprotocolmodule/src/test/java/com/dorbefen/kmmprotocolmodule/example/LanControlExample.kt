/*
 * Runs one full round trip on the LAN link. It opens the client to ControllerStandIn on loopback,
 * starts the poster that sends queued commands, registers a callback, queues the command and waits
 * for the answer. At the end the poster is stopped and the client removed, and use then closes the
 * controller.
 */
package com.dorbefen.kmmprotocolmodule.example

import com.dorbefen.kmmprotocolmodule.network.tcp.TcpClientManager
import com.dorbefen.kmmprotocolmodule.sdk.command.ControlCmd
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.stubs.ControllerStandIn
import com.dorbefen.kmmprotocolmodule.task.commandSender.CmdSenderTask
import com.dorbefen.kmmprotocolmodule.task.commandSender.SchedulePoster
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.CtrlQueryCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import java.net.InetAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Switches relay 1 of a two-gang switch on over the LAN link, against the controller stand-in, and
 * prints the controller's answer as the parser hands it to the callback.
 */
fun main() = runBlocking {
    val sn = "SN-EXAMPLE"
    val mac = "AA:BB:CC:DD:EE:01"
    ControllerStandIn().use {
        val status = TcpClientManager.createControllerTcpClient(InetAddress.getLoopbackAddress().hostAddress, mac)
        println("LAN link to the controller: $status")
        SchedulePoster.start()

        val answer = CompletableDeferred<ParserResult>()
        // Registered before the command is sent so that an early answer cannot miss it. The sn,
        // type and index 1 match those of the command below.
        CtrlQueryCmdResponseCallbackCache.insertCallback(sn, DeviceTypeSet.SonSW_2D, 1) { _, _, _, result -> answer.complete(result) }
        val command = ControlCmd.controlApplianceCmd(sn, DeviceTypeSet.SonSW_2D.raw, 1, ControlCmd.ControlAction.On, networkType = ENetworkType.Lan)!!
        CmdSenderTask.send(mac, command.cmdString, networkType = ENetworkType.Lan)

        // Throws a timeout cancellation after 5 seconds without an answer, which ends the example.
        val result = withTimeout(5000) { answer.await() }
        // single throws unless exactly one updated appliance has index 1; a null status prints as
        // off.
        val relay = result.controllableDeviceInfo?.updatedControllableApplianceInfoList?.single { it.applianceIndex == 1 }
        println("Controller answered seq ${result.baseInfo?.seq} (sent ${command.seq}): relay 1 is ${if (relay?.status == true) "on" else "off"}")
        println("Parsed result: ${result.stringify()}")

        SchedulePoster.stop()
        TcpClientManager.removeControllerTcpClient(mac)
    }
}
