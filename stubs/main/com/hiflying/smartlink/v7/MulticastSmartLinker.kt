// Stand-in for the vendor's SmartLink Wi-Fi setup SDK (com.hiflying.smartlink), which no package
// registry serves: only the members SmartLinkManager calls. Listed in the README.
package com.hiflying.smartlink.v7

import android.content.Context
import com.hiflying.smartlink.OnSmartLinkListener
import com.hiflying.smartlink.SmartLinkedModule
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

/**
 * Sends the SSID and password in one UDP datagram ("ssid\npassword") to the host and port given
 * by the system properties smartlink.host and smartlink.port (default 127.0.0.1:49999), then
 * reports each device that answers with its MAC as linked, with the sender's address as its ip.
 * Once a device linked and the wait-more-devices period passed, it completes; when nothing
 * answered within the timeout, it times out.
 */
class MulticastSmartLinker private constructor() {
    private var waitMoreDevicePeriodMillis = 0
    private var timeoutPeriodMillis = 60_000
    private var listener: OnSmartLinkListener? = null
    private var socket: DatagramSocket? = null

    @Volatile
    private var running = false

    /** In seconds. */
    fun setWaitMoreDevicePeriod(period: Int) {
        waitMoreDevicePeriodMillis = period * 1000
    }

    /** In milliseconds. */
    fun setTimeoutPeriod(period: Int) {
        timeoutPeriodMillis = period
    }

    fun setOnSmartLinkListener(listener: OnSmartLinkListener?) {
        this.listener = listener
    }

    fun start(context: Context, password: String, ssid: String) {
        stop()
        val host = InetAddress.getByName(System.getProperty("smartlink.host", "127.0.0.1"))
        val port = System.getProperty("smartlink.port", "49999").toInt()
        val datagramSocket = DatagramSocket().apply { soTimeout = 100 }
        socket = datagramSocket
        running = true
        val payload = "$ssid\n$password".encodeToByteArray()
        datagramSocket.send(DatagramPacket(payload, payload.size, host, port))
        thread(isDaemon = true, name = "smartlink") { receive(datagramSocket) }
    }

    private fun receive(datagramSocket: DatagramSocket) {
        val startedAt = System.currentTimeMillis()
        var firstLinkedAt: Long? = null
        val linkedMacs = mutableSetOf<String>()
        val buffer = ByteArray(256)
        while (running && socket === datagramSocket) {
            val now = System.currentTimeMillis()
            val linkedAt = firstLinkedAt
            if (linkedAt != null && now - linkedAt >= waitMoreDevicePeriodMillis) {
                listener?.onCompleted()
                return
            }
            if (linkedAt == null && now - startedAt >= timeoutPeriodMillis) {
                listener?.onTimeOut()
                return
            }
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                datagramSocket.receive(packet)
            } catch (e: SocketTimeoutException) {
                continue
            } catch (e: Exception) {
                return
            }
            val mac = String(packet.data, 0, packet.length).trim()
            if (mac.isNotEmpty() && linkedMacs.add(mac)) {
                if (firstLinkedAt == null) firstLinkedAt = System.currentTimeMillis()
                listener?.onLinked(SmartLinkedModule(mac, packet.address.hostAddress ?: ""))
            }
        }
    }

    fun stop() {
        running = false
    }

    fun closeDestroySmartConfigSocket() {
        socket?.close()
        socket = null
    }

    companion object {
        private val instance = MulticastSmartLinker()

        @JvmStatic
        fun getInstance(): MulticastSmartLinker = instance
    }
}
