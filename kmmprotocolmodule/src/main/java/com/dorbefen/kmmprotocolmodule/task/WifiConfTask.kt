/*
 * Runs SmartLink Wi-Fi provisioning and LAN UDP device discovery, and hands every result to the
 * caller's lambdas on the main thread through KAsync.main. Provisioning is started from the main
 * thread and discovery from a background thread. Each manager callback is re-posted with
 * KAsync.main before it reaches the caller, and no state is kept between calls.
 */
package com.dorbefen.kmmprotocolmodule.task

import com.dorbefen.kmmprotocolmodule.network.smartlink.SmartLinkManager
import com.dorbefen.kmmprotocolmodule.network.udp.UdpClientManager
import com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit.KAsync

/**
 * Has only companion functions, so it is used without making an instance.
 */
class WifiConfTask {

    companion object {

        /**
         * 开始WiFi配置函数
         * 使用SmartLink进行WiFi设置。
         * @param ssid 连接的热点SSID
         * @param pwd 连接的热点密码
         * @param timeoutSeconds 配置超时时间
         * @param successCallback 成功回调
         * @param failureCallback 失败回调
         * @param finishCallback 完成回调
         */
        fun startWiFiConfig(
            ssid: String,
            pwd: String,
            timeoutSeconds: Long,
            successCallback: (mac: String, ip: String) -> Unit,
            failureCallback: (message: String) -> Unit,
            finishCallback: () -> Unit
        ) {
            // 在主线程中启动SmartLinkManager.startSmartLink
            KAsync.main {
                // The manager's success, failure and finish callbacks are each wrapped, so the
                // caller never runs on the manager's own callback thread.
                SmartLinkManager.startSmartLink(
                    ssid, pwd, timeoutSeconds = timeoutSeconds,
                    successCallback = { mac, ip ->
                        // 切换到主线程处理成功回调
                        KAsync.main {
                            successCallback(mac, ip)
                        }
                    },
                    failureCallback = { errorMessage ->
                        // 切换到主线程处理失败回调，然后结束
                        KAsync.main {
                            // A null error message reaches the caller as an empty string. The
                            // caller's finish callback then runs in the same main-thread block, so
                            // the end of a failed session is reported right after the failure.
                            failureCallback(errorMessage.orEmpty())
                            finishCallback()
                        }
                    },
                    finishCallback = {
                        // 切换到主线程处理完成回调
                        KAsync.main {
                            finishCallback()
                        }
                    }
                )
            }
        }


        /**
         * 开始UDP发现函数
         * 使用UdpClientManager发现UDP设备。
         * @param onFoundCallback 找到设备后的回调
         * @param finishedCallback 完成后的回调
         */
        fun startUDPDiscovery(
            onFoundCallback: (mac: String, ip: String, name: String?) -> Unit,
            finishedCallback: (count: Int) -> Unit
        ) {
            KAsync.background {
                // Unlike startWiFiConfig, discovery is started off the main thread. Only its
                // callbacks are moved back to the main thread.
                UdpClientManager.startLanDiscover(
                    deviceFoundCallback = { mac, ip, name ->
                        KAsync.main {
                            onFoundCallback.invoke(mac, ip, name)
                        }
                    },
                    discoveryFinishedCallback = { count ->
                        KAsync.main {
                            // The count is passed on exactly as the manager reports it when
                            // discovery ends.
                            finishedCallback.invoke(count)
                        }
                    }
                )
            }
        }
    }
}
