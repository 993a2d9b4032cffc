/*
 * Keeps one TCP connection to a fixed address and port, using Ktor sockets. startConnect replaces
 * any earlier socket and, on success, launches a coroutine that decodes each arriving chunk of
 * bytes as UTF-8 text and passes it to the shared parser. sendData writes strings through an
 * auto-flushing channel, and a write failure drops the connection. The status, socket, selector
 * and write channel are shared by callers, the read loop and a repeating timer. That timer calls
 * startConnect again whenever status is Disconnected, and only disconnectManually stops it.
 */
package com.dorbefen.kmmprotocolmodule.network.tcp

import com.dorbefen.kmmprotocolmodule.sdk.parser.Parser
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.isClosed
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writeStringUtf8
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TcpClient(private val ipAddress: String, private val port: Int) {
    /**
     * Connecting is set only while the socket is being opened; every failure path and disconnect()
     * set Disconnected.
     */
    enum class ETcpSocketStatus {
        Connected,
        Disconnected,
        Connecting
    }

    private var selectorManager: SelectorManager? = null
    internal var tcpSocket: Socket? = null
    private var sendChannel: ByteWriteChannel? = null
    private var reConnectTimer: KmmTimer? = null
    /**
     * Interval between reconnect checks, so a dropped connection is retried within about this
     * long.
     */
    private val reConnectCheckDuration = 3.seconds

    internal var status: ETcpSocketStatus = ETcpSocketStatus.Disconnected
    internal val parser = Parser()

    suspend fun startConnect(): ETcpSocketStatus {
        // Clears any earlier socket, selector and channel first, so a call while connected
        // replaces the connection instead of opening a second one.
        disconnect()
        if (tcpSocket != null) {
            return status
        }
        status = ETcpSocketStatus.Connecting
        try {
            // A new selector is needed for each attempt because disconnect() closes and nulls the
            // old one.
            selectorManager = SelectorManager(Dispatchers.IO)
            selectorManager?.let {
                tcpSocket = aSocket(it).tcp().connect(ipAddress, port)
            }
        } catch (exception: Exception) {
            status = ETcpSocketStatus.Disconnected
            return status
        }
        try {
            tcpSocket?.let {
                val receiveChannel = it.openReadChannel()
                // With autoFlush, each writeStringUtf8 in sendData reaches the socket without an
                // explicit flush.
                sendChannel = it.openWriteChannel(autoFlush = true)
                KMMLogger.d("TCP Server connect success")
                status = ETcpSocketStatus.Connected
                // The check timer starts only after a successful connect and is restarted on each
                // later success.
                startReconnectTimer()
                // Keep reading incoming data until the socket is dropped or the stream ends
                CoroutineScope(Dispatchers.Default).launch {
                    // The loop ends when disconnect() nulls tcpSocket. awaitContent returning with
                    // nothing to read means end of stream: the next pass sees the closed channel and
                    // disconnects, and the check after that sees null and exits.
                    while (tcpSocket != null) {
                        if (receiveChannel.isClosedForRead) {
                            disconnect()
                            KMMLogger.d("TCP Client Failure : Read Channel failure")
                            continue
                        }
                        KMMLogger.d("TCP Client Ready : start receive data")
                        receiveChannel.awaitContent()
                        if (receiveChannel.availableForRead == 0) {
                            continue
                        }
                        // Reads only what is buffered now, so one chunk may hold part of a message
                        // or several, and the parser receives it as it is.
                        val byteArray = ByteArray(receiveChannel.availableForRead)
                        receiveChannel.readAvailable(byteArray)
                        val receiveMessage = byteArray.decodeToString()
                        KMMLogger.d("TCP Client Receive : $receiveMessage")
                        parser.parse(receiveMessage)
                    }
                }
            }
        } catch (exception: Exception) {
            status = ETcpSocketStatus.Disconnected
        }
        return status
    }

    suspend fun sendData(message: String) {
        if (status != ETcpSocketStatus.Connected) {
            KMMLogger.d("TCP Client Status : $status")
            return
        }
        // Copied to a local val so the compiler can smart-cast the mutable property to non-null.
        val sendChannel = sendChannel
        if (sendChannel == null) {
            KMMLogger.d("TCP Client Not Connect")
            status = ETcpSocketStatus.Disconnected
            return
        }
        if (sendChannel.isClosedForWrite) {
            KMMLogger.d("TCP Client send data failure, closed already: $message")
            // Setting Disconnected lets the timer reconnect on its next tick.
            disconnect()
            return
        }
        try {
            sendChannel.writeStringUtf8(message)
            KMMLogger.d("TCP Client send data : $message")
        } catch (exception: Exception) {
            disconnect()
            exception.printStackTrace()
        }
    }

    /**
     * Each step is null-guarded, so a call with nothing open only sets status to Disconnected.
     */
    internal fun disconnect() {
        tcpSocket?.close()
        tcpSocket = null
        selectorManager?.close()
        selectorManager = null
        sendChannel?.close()
        sendChannel = null
        status = ETcpSocketStatus.Disconnected
    }

    fun disconnectManually() {
        // The timer is stopped first so the Disconnected status set next does not start a
        // reconnect.
        stopReconnectTimer()
        disconnect()
        KMMLogger.d("TCP Client Disconnect success")
    }

    private fun startReconnectTimer() {
        stopReconnectTimer()
        if (reConnectTimer == null) {
            reConnectTimer = KmmTimer().apply {
                startScheduleTimer(reConnectCheckDuration) {
                    if (status == ETcpSocketStatus.Disconnected) {
                        // startConnect suspends, so the timer callback runs it in a new coroutine.
                        CoroutineScope(Dispatchers.Default).launch {
                            KMMLogger.d("TCP 链接断开，尝试重连")
                            startConnect()
                            KMMLogger.d("TCP 重连结果：$status")
                        }
                    }
                    KMMLogger.d("checking tcp connection : ${tcpSocket?.isClosed} : ${sendChannel?.isClosedForWrite} : ${selectorManager?.isActive}")
                }
            }
        }
    }

    private fun stopReconnectTimer() {
        reConnectTimer?.stopScheduleTimer()
        reConnectTimer = null
    }

}
