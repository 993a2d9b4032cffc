// Test-scope stand-in for the controller (a device, not rebuilt here): a TCP server on
// 127.0.0.1:8088 that answers commands through ControllerLogic. Listed in the README.
package com.dorbefen.kmmprotocolmodule.stubs

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class ControllerStandIn(port: Int = 8088) : AutoCloseable {
    val logic = ControllerLogic(ProtocolComm.LanPrefix)
    private val serverSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress()).apply { reuseAddress = true }
    private val connections = CopyOnWriteArrayList<Socket>()

    /** How many links the controller has accepted so far. */
    @Volatile
    var acceptedCount = 0
        private set

    init {
        thread(isDaemon = true, name = "controller-stand-in") {
            while (!serverSocket.isClosed) {
                val socket = try { serverSocket.accept() } catch (e: Exception) { break }
                connections.add(socket)
                acceptedCount += 1
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) {
        val handle = logic.newConnection()
        val buffer = ByteArray(4096)
        try {
            val input = socket.getInputStream()
            val output = socket.getOutputStream()
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                handle(String(buffer, 0, count, Charsets.UTF_8)).forEach { answer ->
                    output.write(answer.toByteArray(Charsets.UTF_8))
                    output.flush()
                }
            }
        } catch (e: Exception) {
            // the link was dropped
        } finally {
            socket.close()
            connections.remove(socket)
        }
    }

    /** Drops every open link, as a controller that restarts does; the server keeps listening. */
    fun dropLinks() {
        connections.forEach { it.close() }
    }

    override fun close() {
        serverSocket.close()
        dropLinks()
    }
}
