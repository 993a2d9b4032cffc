package com.dorbefen.kmmprotocolmodule.network.udp

import com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit.KAsync
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object UdpClientManager {

    private const val host = "255.255.255.255"
    private const val port = 48899
    private const val discoveryMessage = "HF-A11ASSISTHREAD"
    private const val discoveryCount = 5

    private val platformUdpClient = PlatformUdpClient()
    private val timer = KmmTimer()
    /**
     * <mac,ip>
     * */
    private val deviceFoundMap = mutableMapOf<String, String>()

    fun startLanDiscover(
        deviceFoundCallback: (String, String, String?) -> Unit,
        discoveryFinishedCallback: (Int) -> Unit
    ) {
        var discoveryCounter = 0
        // Clearing here lets each new scan report every device again.
        deviceFoundMap.clear()

        platformUdpClient.setReceiveCallback {
            // Reply format: "ip,mac[,name]"
            val contentList: List<String> = it.split(",")
            // Replies with fewer than two fields are dropped; a name is taken only when exactly
            // three fields arrive.
            if (contentList.size < 2) {
                return@setReceiveCallback
            }
            val ip = contentList[0]
            val mac = contentList[1]
            var name: String? = null
            if (contentList.size == 3) {
                name = contentList[2]
            }

            // Deduplicate by mac: only the first reply from each device is reported, even if a
            // later reply carries a different ip or a name.
            if (deviceFoundMap[mac] == null) {
                deviceFoundMap[mac] = ip
                KAsync.main { deviceFoundCallback(mac, ip, name) }
            }
        }
        timer.startScheduleTimer(500.toDuration(DurationUnit.MILLISECONDS)) {
            // The tick checks the count before sending, so with a 500 ms period five broadcasts go
            // out and the scan ends on the sixth tick, about 3 seconds after start.
            if (discoveryCounter >= discoveryCount) {
                timer.stopScheduleTimer()
                platformUdpClient.disconnect()
                KAsync.main(UdpClientManagerStartLanDiscoverClosure2x1(discoveryFinishedCallback))
            } else {
                val result = platformUdpClient.broadcastPackage(host, port, discoveryMessage)
                // A failed broadcast is not retried; it still counts toward the five attempts.
                if (result) {
                    KMMLogger.d("UDP 广播成功 : $discoveryCounter")
                }
                discoveryCounter += 1
            }
        }
    }
}
