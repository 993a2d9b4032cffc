/*
 * Runs LAN device discovery over UDP. A receive callback parses each reply, records the device by
 * MAC address and reports new devices on the main thread. A 500 ms timer broadcasts the discovery
 * message to host and port a fixed number of times, then stops, disconnects and reports how many
 * devices were found. deviceFoundMap is shared by the receive callback and the timer.
 */
package com.dorbefen.kmmprotocolmodule.network.udp

import com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit.KAsync
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object UdpClientManager {
    internal val platformUdpClient = PlatformUdpClient()
    private val timer = KmmTimer()
    /**
     * Cleared when discovery starts and again after the finished callback has read its size.
     */
    internal val deviceFoundMap = mutableMapOf<String, String>() //mac : ip

    /** Where discovery is broadcast; a run on one machine points it at 127.0.0.1. */
    var host = "255.255.255.255"
    private const val port = 48899
    private const val discoveryMessage = "HF-A11ASSISTHREAD"
    /**
     * Ticks with counter 0 to 4 send; the sixth tick, at counter 5, ends discovery.
     */
    private const val discoveryCount = 5

    fun startLanDiscover(
        deviceFoundCallback: (String, String, String?) -> Unit,
        discoveryFinishedCallback: (Int) -> Unit
    ) {
        // Captured by the timer lambda, so it restarts at zero on every call.
        var discoveryCounter = 0

        deviceFoundMap.clear()
        platformUdpClient.setReceiveCallback { message ->
            val contentList = message.split(",")
            if (contentList.size < 2) return@setReceiveCallback
            val ip = contentList[0]
            val mac = contentList[1]
            var name: String? = null
            if (contentList.size == 3) name = contentList[2]

            //避免重复回调
            if (deviceFoundMap[mac] == null) {
                deviceFoundMap[mac] = ip
                KAsync.main {
                    deviceFoundCallback(mac, ip, name)
                }
            }
        }

        timer.startScheduleTimer(500.toDuration(DurationUnit.MILLISECONDS)) {
            if (discoveryCounter >= discoveryCount) {
                timer.stopScheduleTimer()
                platformUdpClient.disconnect()
                // The count is read inside the main-thread block, so it includes devices recorded
                // before that block runs.
                KAsync.main {
                    discoveryFinishedCallback(deviceFoundMap.size)
                    deviceFoundMap.clear()
                }
            } else {
                val result = platformUdpClient.broadcastPackage(host, port, discoveryMessage)
                if (result) {
                    KMMLogger.d("UDP 广播成功 : $discoveryCounter")
                }
                // The counter grows even when a broadcast fails, so failed sends count toward the
                // total.
                discoveryCounter++
            }
        }
    }
}
