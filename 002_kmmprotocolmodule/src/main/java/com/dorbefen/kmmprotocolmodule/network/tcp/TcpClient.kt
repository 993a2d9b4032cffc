package com.dorbefen.kmmprotocolmodule.network.tcp

import com.dorbefen.kmmprotocolmodule.sdk.parser.Parser
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.TcpSocketBuilder
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.network.sockets.isClosed
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.writeStringUtf8
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TcpClient(private val ipAddress: String, private val port: Int) {
    internal var status: ETcpSocketStatus = ETcpSocketStatus.Disconnected
    private var selectorManager: SelectorManager? = null
    internal var tcpSocket: Socket? = null
    internal val parser: Parser = Parser()
    private var sendChannel: ByteWriteChannel? = null


    private var reConnectTimer: KmmTimer? = null
    private val reConnectCheckDuration: Duration = 3.toDuration(DurationUnit.SECONDS)

    suspend fun startConnect(): ETcpSocketStatus {
        // Clears any previous socket, selector and channel first, so tcpSocket is null below and
        // every call opens a fresh connection.
        disconnect()
        if (tcpSocket == null) {
            status = ETcpSocketStatus.Connecting
            try {
                selectorManager = SelectorManager(Dispatchers.Default)
                selectorManager?.let { manager ->
                    val socketBuilder: TcpSocketBuilder = aSocket(manager).tcp()
                    tcpSocket = socketBuilder.connect(ipAddress, port)
                }

            } catch (e: Exception) {
                // A failed connect returns here without starting a reconnect timer. Only a timer
                // left running from an earlier connection would retry it.
                status = ETcpSocketStatus.Disconnected
                return status
            }
            try {
                tcpSocket?.let { sock ->
                    val receiveChannel = sock.openReadChannel()
                    // autoFlush sends each write without a separate flush call.
                    sendChannel = sock.openWriteChannel(autoFlush = true)
                    KMMLogger.d("TCP Server connect success")
                    status = ETcpSocketStatus.Connected
                    startReconnectTimer()
                    // The receive loop runs in its own scope, not the caller's, so it outlives
                    // this call.
                    CoroutineScope(Dispatchers.Default).launch {
                        receiveLoop(this@TcpClient, receiveChannel)
                    }
                }
            } catch (e: Exception) {
                status = ETcpSocketStatus.Disconnected
            }
        }

        return status
    }

    suspend fun sendData(message: String) {
        // Messages sent while not Connected, including while Connecting, are only logged and
        // dropped.
        if (status == ETcpSocketStatus.Connected) {
            sendChannel?.let { writeChannel ->
                if (!writeChannel.isClosedForWrite) {
                    try {
                        writeChannel.writeStringUtf8(message)
                        KMMLogger.d("TCP Client send data : $message")
                    } catch (e: Exception) {
                        // A failed write drops the connection, and the timer then reconnects
                        // within about three seconds.
                        disconnect()
                        e.printStackTrace()
                    }

                }
                else {
                    KMMLogger.d("TCP Client send data failure, closed already: $message")
                    disconnect()
                }

            } ?: run {
                KMMLogger.d("TCP Client Not Connect")
                // A Connected status with no write channel is corrected here.
                status = ETcpSocketStatus.Disconnected
            }
        } else {
            KMMLogger.d("TCP Client Status : $status")
        }
    }

    /**
     * Leaves the reconnect timer running, so the timer later sees Disconnected and reconnects.
     * disconnectManually stops the timer first to prevent that.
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
        stopReconnectTimer()
        disconnect()
        KMMLogger.d("TCP Client Disconnect success")
    }

    private fun startReconnectTimer() {
        // Cancels any earlier timer so repeated connects keep a single three-second check.
        stopReconnectTimer()
        if (reConnectTimer == null) {
            reConnectTimer = KmmTimer().also {
                it.startScheduleTimer(reConnectCheckDuration) {
                    // Reconnect in the background when the connection has dropped
                    if (status == ETcpSocketStatus.Disconnected) {
                        CoroutineScope(Dispatchers.Default).launch {
                            reconnectSocket(this@TcpClient)
                        }
                    }
                    KMMLogger.d("checking tcp connection : ${tcpSocket?.isClosed} : " +
                            "${sendChannel?.isClosedForWrite} : ${selectorManager?.isActive}")
                }
            }
        }
    }

    private fun stopReconnectTimer() {
        reConnectTimer?.stopScheduleTimer()
        reConnectTimer = null
    }

    enum class ETcpSocketStatus {
        Connected, Disconnected, Connecting
    }
}
