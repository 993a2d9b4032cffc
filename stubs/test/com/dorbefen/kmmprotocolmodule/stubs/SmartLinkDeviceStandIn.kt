// Test-scope stand-in for devices being put on Wi-Fi (not rebuilt here): answers the SmartLink
// SDK stand-in's datagram with each device's MAC. Listed in the README.
package com.dorbefen.kmmprotocolmodule.stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class SmartLinkDeviceStandIn(private val macs: List<String>, port: Int = 49999) : AutoCloseable {
    private val socket = DatagramSocket(null).apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    }

    /** The "ssid\npassword" texts received. */
    val received = mutableListOf<String>()

    init {
        thread(isDaemon = true, name = "smartlink-device-stand-in") {
            val buffer = ByteArray(512)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { socket.receive(packet) } catch (e: Exception) { break }
                synchronized(received) { received.add(String(packet.data, 0, packet.length)) }
                macs.forEach { mac ->
                    val bytes = mac.toByteArray()
                    socket.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
                }
            }
        }
    }

    override fun close() {
        socket.close()
    }
}
