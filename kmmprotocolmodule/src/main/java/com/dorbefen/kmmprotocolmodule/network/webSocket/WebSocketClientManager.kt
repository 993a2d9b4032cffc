/*
 * Keeps at most one WebSocketClient to a fixed port, replacing any previous client on each
 * startConnect and clearing it on disconnect. A send call made before startConnect or after
 * disconnect finds no client and only logs the message.
 */
package com.dorbefen.kmmprotocolmodule.network.webSocket

import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WebSocketClientManager {
    private const val port = 8010
    private const val decode = false

    private var webSocketClient: WebSocketClient? = null

    suspend fun startConnect(host: String, userID: Int, accessToken: String) {
        // The old client is closed first so that two connections never exist at once.
        webSocketClient?.also {
            it.disconnectManually()
            webSocketClient = null
        }
        // The new client is only stored once its connection attempt has returned
        webSocketClient = WebSocketClient(host, port, userID, accessToken, decode).also {
            it.startConnect()
        }
    }

    fun send(message: String) {
        KMMLogger.d("WebSocket 待发送 : $message")
        webSocketClient?.also {
            // The client is captured here, so send returns at once, and a later disconnect doesn't
            // change which client the launched coroutine writes to.
            CoroutineScope(Dispatchers.Default).launch {
                it.sendData(message)
                KMMLogger.d("WebSocket 已发送 : $message")
            }
        }
    }

    fun isConnected(): Boolean {
        return webSocketClient?.isConnected() ?: false
    }

    fun disconnect() {
        webSocketClient?.disconnectManually()
        webSocketClient = null
    }
}
