// Test-scope stand-in for controllers answering LAN discovery (devices, not rebuilt here): UDP on
// 127.0.0.1:48899. Listed in the README.
package com.dorbefen.kmmprotocolmodule.stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

/**
 * Answers every "HF-A11ASSISTHREAD" datagram with one datagram per reply, as each controller it
 * stands for does ("ip,mac,name").
 */
class DiscoveryResponderStandIn(private val replies: List<String>, port: Int = 48899) : AutoCloseable {
    private val socket = DatagramSocket(null).apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    }

    init {
        thread(isDaemon = true, name = "discovery-stand-in") {
            val buffer = ByteArray(256)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { socket.receive(packet) } catch (e: Exception) { break }
                if (String(packet.data, 0, packet.length) != "HF-A11ASSISTHREAD") continue
                replies.forEach { reply ->
                    val bytes = reply.toByteArray()
                    socket.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
                }
            }
        }
    }

    override fun close() {
        socket.close()
    }
}
