/*
 * Broadcasts text datagrams from a socket bound to a free local port and then polls the same
 * socket for replies, passing each one as a string to a callback that was set earlier. The first
 * successful call to broadcastPackage starts a background loop on the IO dispatcher. The
 * startReceive flag is shared between that loop and disconnect. Clearing the flag ends the loop
 * after its current round.
 */
package com.dorbefen.kmmprotocolmodule.network.udp

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlatformUdpClient() {

    private var udpClient: DatagramSocket = DatagramSocket()
    private var broadcastAddress : String = ""

    /**
     * In milliseconds. Each receive blocks for at most 100 ms, so with the 100 ms delay one
     * polling round takes at most about 200 ms.
     */
    private val receiveTimeout = 100

    private var receiveCallback : ((String)->Unit)? = null
    private var startReceive = false

    init {
        // Port 0 binds to any free local port, replacing the socket created at declaration, which
        // is closed first.
        udpClient.close()
        udpClient = DatagramSocket(InetSocketAddress(0))
        udpClient.soTimeout = receiveTimeout
    }

    fun setReceiveCallback(callback : (String)->Unit) {
        receiveCallback = callback
    }

    /**
     * Returns true only when send succeeded. The receive loop still starts after a failed send as
     * long as the socket is open.
     */
    fun broadcastPackage(broadcastAddress: String, broadcastPort: Int, broadcastMessage: String) : Boolean  {
        this.broadcastAddress = broadcastAddress
        var result = false
        if (!udpClient.isClosed) {
            val bytes: ByteArray = broadcastMessage.toByteArray()
            val sendPackage: DatagramPacket = DatagramPacket(bytes, bytes.size)
            sendPackage.address = InetAddress.getByName(broadcastAddress)
            sendPackage.port = broadcastPort

            udpClient.broadcast = true
            try {
                if (!udpClient.isClosed) {
                    udpClient.send(sendPackage)
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            startReceiveCheck()
        }

        return result
    }

    private fun tryReceivePackage() : String? {
        var message : String? = null
        try {
            // A datagram longer than 2048 bytes is cut to the buffer size, so only its first 2048
            // bytes become the message.
            val buf = ByteArray(2048)
            val packet: DatagramPacket = DatagramPacket(buf, buf.size)
            packet.address = InetAddress.getByName(broadcastAddress)
            udpClient.receive(packet)
            message = String(buf, 0, packet.length)
        } catch (e: Exception) {
            // Timeout or receive failure: no message this round
        }
        return message
    }

    fun disconnect() {
        udpClient.disconnect()
        startReceive = false
        stopReceiveCheck()
    }

    /**
     * The flag keeps repeated broadcasts from starting a second loop. After disconnect, the next
     * broadcast starts a fresh loop.
     */
    private fun startReceiveCheck() {
        if (!startReceive) {
            startReceive = true
            CoroutineScope(Dispatchers.IO).launch {
                while (startReceive) {
                    val receiveString = tryReceivePackage()
                    if (receiveString != null) {
                        // Replies that arrive before a callback is set are read and then dropped.
                        receiveCallback?.invoke(receiveString)
                    }
                    delay(100)
                }
            }
        }
    }

    private fun stopReceiveCheck() {
        startReceive = false
    }

}
