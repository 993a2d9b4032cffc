package com.dorbefen.kmmprotocolmodule.network.tcp

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TcpClientManager {

    private const val port = 8088

    private val tcpClientCacheHashMap = ConcurrentHashMap<String, TcpClient>()

    suspend fun createControllerTcpClient(host: String, mac: String): TcpClient.ETcpSocketStatus {
        var status: TcpClient.ETcpSocketStatus = TcpClient.ETcpSocketStatus.Disconnected

        // An existing client for this mac is closed and replaced by one for the given host, which
        // may have changed, so repeated calls keep one client per mac.
        var controllerTcpClient = getControllerTcpClient(mac)
        if (controllerTcpClient != null) {
            controllerTcpClient.disconnectManually()
            controllerTcpClient = TcpClient(host, port)
            status = controllerTcpClient.startConnect()
            if (status == TcpClient.ETcpSocketStatus.Connected) {
                tcpClientCacheHashMap[mac] = controllerTcpClient
            }
            // A failed connect leaves the old, closed client cached under this mac.
            return status
        } else {
            controllerTcpClient = TcpClient(host, port)
            status = controllerTcpClient.startConnect()
            // Only connected clients are cached, so a failed first attempt leaves no entry.
            if (status == TcpClient.ETcpSocketStatus.Connected) {
                tcpClientCacheHashMap[mac] = controllerTcpClient
            }
        }

        return status
    }

    fun removeControllerTcpClient(mac: String) {
        val tcpClient = tcpClientCacheHashMap[mac]
        tcpClient?.disconnectManually()
        tcpClientCacheHashMap.remove(mac)
    }

    fun sendDataToController(mac: String, message: String) {
        // Returns before the send runs; a mac with no cached client is silently ignored.
        CoroutineScope(Dispatchers.Default).launch {
            tcpClientCacheHashMap[mac]?.let { tcpClient ->
                tcpClient.sendData(message)
            }
        }
    }

    private fun getControllerTcpClient(mac: String): TcpClient? {
        return tcpClientCacheHashMap[mac]
    }
}
