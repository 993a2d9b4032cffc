/*
 * Keeps one secure WebSocket session open to a server, logging and parsing each text message it
 * receives, and lets callers send text over the same session. startConnect tears down any earlier
 * session, opens a new one in a background coroutine and records the open session's outgoing
 * channel for sendData. The shared status field is written by the session coroutine, its exception
 * handler and disconnect, and is read by isConnected and by a three-second timer that reconnects
 * while the status is Disconnected.
 */
package com.dorbefen.kmmprotocolmodule.network.webSocket

import com.dorbefen.kmmprotocolmodule.httpClient
import com.dorbefen.kmmprotocolmodule.sdk.parser.Parser
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.wss
import io.ktor.http.HttpMethod
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

class WebSocketClient(
    private val host: String,
    private val port: Int,
    private val userID: Int,
    private val accessToken: String,
    private val decode: Boolean
) {

    enum class EWebSocketStatus {
        Connected,
        Disconnected,
        Connecting
    }

    private var client: HttpClient? = null
    private var reConnectTimer: KmmTimer? = null
    private val reConnectCheckDuration = 3.toDuration(DurationUnit.SECONDS)

    private var status: EWebSocketStatus = EWebSocketStatus.Disconnected
    private val parser = Parser()

    /**
     * Null until a session opens and again after disconnect; while it is null, sendData drops the
     * message.
     */
    private var sendChannel: SendChannel<Frame>? = null

    suspend fun startConnect():EWebSocketStatus {
        // Closing the earlier client and channel first stops two sessions from running at once;
        // status passes through Disconnected before it becomes Connecting.
        disconnect()
        status = EWebSocketStatus.Connecting
        client = httpClient {
            install(WebSockets)
        }

        // A connect that fails (server unreachable, handshake refused), or a session whose close
        // branch throws (closeReason failed), marks the socket Disconnected, so the reconnect
        // timer, once started, tries again.
        CoroutineScope(Dispatchers.Default).launch(CoroutineExceptionHandler { _, _ -> status = EWebSocketStatus.Disconnected }) {
            // The session runs in the launched coroutine, so startConnect returns before the
            // handshake ends and usually reports Connecting rather than Connected.
            client?.wss(method = HttpMethod.Get, host = host, port = port,
                path = "?userID=$userID&accessToken=$accessToken&decode=$decode") {
                sendChannel = outgoing
                status = EWebSocketStatus.Connected
                // The timer starts only once a session has opened, so a first connect that fails
                // is not retried.
                startReconnectTimer()
                try {
                    while (true) {
                        // This check runs only after receive returns, so a disconnect during a
                        // wait ends the loop through the catch branches instead.
                        if (client == null) break
                        // A frame that is not text fails this cast, and the Throwable branch marks
                        // the socket Disconnected.
                        val othersMessage = incoming.receive() as Frame.Text
                        val message = othersMessage.readText()
                        KMMLogger.d("WebSocket Receive Message : $message")
                        parser.parse(message).forEach {parserResult ->
                            KMMLogger.d("WebSocket Parse : ${parserResult.stringify()}")
                        }
                    }
                } catch (e: ClosedReceiveChannelException) {
                    KMMLogger.d("onClose ${closeReason.await()}")
                    status = EWebSocketStatus.Disconnected
                    e.printStackTrace()
                } catch (e: Throwable) {
                    KMMLogger.d("onError ${closeReason.await()}")
                    status = EWebSocketStatus.Disconnected
                    e.printStackTrace()
                }
            }
        }
        return status
    }

    suspend fun sendData(message: String) {
        sendChannel?.let {
            // A closed channel is skipped instead of throwing, but send can still suspend while
            // the channel is full.
            if(!it.isClosedForSend){
                it.send(Frame.Text(message))
            }
        }
    }

    fun isConnected(): Boolean {
        return status == EWebSocketStatus.Connected
    }

    /**
     * Unlike the private disconnect, this also stops the timer, so no reconnect follows.
     */
    fun disconnectManually(){
        disconnect()
        stopReconnectTimer()
    }

    private fun disconnect() {
        sendChannel?.close()
        sendChannel = null
        client?.close()
        client = null
        status = EWebSocketStatus.Disconnected
    }

    // Periodically checks the connection and reconnects while disconnected
    private fun startReconnectTimer() {
        // The timer is always cleared first, so the null check below always passes and each new
        // session gets a fresh timer.
        stopReconnectTimer()
        if(reConnectTimer==null){
            reConnectTimer = KmmTimer().apply {
                startScheduleTimer(reConnectCheckDuration) {
                    // startConnect sets Connecting, and the session it opens replaces this timer
                    // with a new one.
                    if (status==EWebSocketStatus.Disconnected) {
                        CoroutineScope(Dispatchers.Default).launch {
                            KMMLogger.d("Websocket 链接断开，尝试重连")
                            startConnect()
                            KMMLogger.d("Websocket 重连结果：$status")
                        }
                    }
                    KMMLogger.d("checking webSocket connection : ")
                }
            }
        }
    }

    private fun stopReconnectTimer(){
        reConnectTimer?.stopScheduleTimer()
        reConnectTimer = null
    }
}
