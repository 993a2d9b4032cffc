/*
 * Connects a Ktor UDP socket to one fixed host and port with the broadcast option set, and logs
 * whatever datagrams come back on it. startConnect must run first; until it does, sendData only
 * logs that there is no connection. A background loop keeps reading from the socket until
 * udpSocket becomes null, which is how disconnect stops it. Each connection gets its own
 * SelectorManager, which disconnect closes.
 */
package com.dorbefen.kmmprotocolmodule.network.udp

import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.ConnectedDatagramSocket
import io.ktor.network.sockets.Datagram
import io.ktor.network.sockets.InetSocketAddress
import io.ktor.network.sockets.aSocket
import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 本类暂时废弃
 * 即使收发信息设置了broadcast=true也无效
 */
@Deprecated("UDP Broadcast 模式下无法接收数据")
class UdpClient(hostName: String, port: Int) {
    /**
     * Non-null only between a successful startConnect and the next disconnect; the receive loop
     * checks it at the top of every pass.
     */
    private var udpSocket: ConnectedDatagramSocket? = null
    private val socketAddress = InetSocketAddress(hostName, port)
    private var selectorManager: SelectorManager? = null  // For UDP.

    suspend fun startConnect() {
        try {
            // Clearing any earlier connection first means the null check below passes, so repeated
            // calls replace the socket rather than adding a second one.
            disconnect()
            if (udpSocket == null) {
                selectorManager = SelectorManager(Dispatchers.Unconfined)
                udpSocket = selectorManager?.let { aSocket(it).udp().connect(socketAddress) { broadcast = true } }
                udpSocket?.let { socket ->
                    KMMLogger.d("UDP Client Connect succeed, localAddress = ${socket.localAddress}, remoteAddress = ${socket.remoteAddress}")
                    // The loop runs in its own scope, not the caller's, so startConnect returns as
                    // soon as the socket is connected.
                    CoroutineScope(Dispatchers.Unconfined).launch {
                        while (true) {
                            if (this@UdpClient.udpSocket == null) {
                                KMMLogger.e("UDP Client exit!!")
                                break
                            }
                            // While the incoming channel is closed, the loop waits one second per
                            // pass instead of calling receive.
                            if (!socket.incoming.isClosedForReceive) {
                                KMMLogger.d("UDP Client try to receive data")
                                val datagram: Datagram = socket.receive()
                                KMMLogger.d("try Receive result = ${datagram.address}")
                                // Each received datagram waits one second before its text is read
                                // and logged.
                                delay(1000)
                                val rec = datagram.packet.readText()
                                KMMLogger.d("UDP Client receive data : $rec")
                            } else {
                                delay(1000)
                                KMMLogger.d("UDP Client read channel closed")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Connect failures are printed, not rethrown; if connect throws, udpSocket stays null.
            e.printStackTrace()
        }
    }

    /**
     * Sends the message bytes to the same address the socket was connected to.
     */
    suspend fun sendData(message: String) {
        udpSocket?.let {
            val datagram = Datagram(ByteReadPacket(message.toByteArray()), socketAddress)
            it.send(datagram)
            KMMLogger.d("UDP Client send data : $message : ${socketAddress.hostname} : ${socketAddress.port}")
        } ?: run {
            KMMLogger.d("UDP Client Not Connect")
        }
    }

    /**
     * Each close is null-guarded, so this can be called with nothing open; nulling udpSocket is
     * what ends the receive loop.
     */
    fun disconnect() {
        udpSocket?.close()
        udpSocket = null
        selectorManager?.close()
        selectorManager = null
        KMMLogger.d("UDP Client Disconnect")
    }
}
