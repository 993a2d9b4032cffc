/*
 * Runs Wi-Fi provisioning through the shared MulticastSmartLinker instance, using the Context
 * cached in KmmApplicationCache. startSmartLink first checks that a context exists. If none does,
 * it fails at once. Otherwise startSmartLinkForAndroid sets the linker's timing, installs a
 * listener and starts sending the network name and password. Listener events reach the caller's
 * callbacks through KAsync.main. Completion and timeout both stop the linker and close its socket
 * before reporting.
 */
package com.dorbefen.kmmprotocolmodule.network.smartlink

import android.content.Context
import com.hiflying.smartlink.OnSmartLinkListener
import com.hiflying.smartlink.SmartLinkedModule
import com.hiflying.smartlink.v7.MulticastSmartLinker
import com.dorbefen.kmmprotocolmodule.KmmApplicationCache
import com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit.KAsync
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger

/**
 * Description: Smart Link EasyLink EasyLinkV7 管理器。
 *
 * 注意： 在使用 Smart Link 之前，必须调用 [KmmApplicationCache.injectApplication]。否则smartLink无法生效。
 */
class SmartLinkManager {

    companion object {

        /**
         * 开始 Smart Link
         * @param ssid wifi 名称
         * @param pwd wifi 密码
         * @param timeoutSeconds 等待多少秒超时。
         * 超时之后将停止[MulticastSmartLinker]。
         */
        fun startSmartLink(
            ssid: String,
            pwd: String,
            timeoutSeconds: Long,
            successCallback: (mac: String, ip: String) -> Unit,
            failureCallback: (message: String?) -> Unit,
            finishCallback: () -> Unit,
        ) {
            // The context stays null until the application is injected. In that case the elvis
            // branch calls failureCallback directly on the caller's thread, not through
            // KAsync.main.
            val context = KmmApplicationCache.context

            context?.also { kmmContext ->
                startSmartLinkForAndroid(
                    kmmContext,
                    ssid,
                    pwd,
                    timeoutSeconds,
                    successCallback,
                    failureCallback,
                    finishCallback
                )
            } ?: failureCallback("Please call [KmmApplicationCache.injectApplication(application)] first!!")
        }

        /**
         * Android 平台使用 [MulticastSmartLinker] 配网
         */
        private fun startSmartLinkForAndroid(
            kmmContext: Context,
            ssid: String,
            pwd: String,
            timeoutSeconds: Long,
            successCallback: (mac: String, ip: String) -> Unit,
            failureCallback: (message: String?) -> Unit,
            finishCallback: () -> Unit,
        ) {
            val smartLinkV7 = MulticastSmartLinker.getInstance()
            smartLinkV7.setWaitMoreDevicePeriod(1)
            // The seconds are narrowed to Int and turned into milliseconds, so 60 seconds becomes
            // 60000.
            smartLinkV7.setTimeoutPeriod(timeoutSeconds.toInt() * 1000)
            smartLinkV7.setOnSmartLinkListener(object : OnSmartLinkListener {

                override fun onLinked(module: SmartLinkedModule?) {
                    // A null module is dropped without calling any callback. A non-null one is
                    // logged and its callback and module are handed to KAsync.main.
                    if (module != null) {
                        KMMLogger.d("SmartLink 成功 : " + module.mac + " : " + module.ip)
                        KAsync.main(SmartLinkSuccessReport(successCallback, module))
                    }
                }

                override fun onCompleted() {
                    // stopSmartLink runs before the callback is posted, so the linker is already
                    // stopped and its socket closed when finishCallback is scheduled.
                    stopSmartLink()
                    KMMLogger.d("SmartLink 完成")
                    KAsync.main {
                        finishCallback()
                    }
                }

                // A timeout goes only to failureCallback, and finishCallback is not called on this
                // path.
                override fun onTimeOut() {
                    stopSmartLink()
                    KMMLogger.d("SmartLink 超时")
                    KAsync.main {
                        failureCallback("SmartLink Timeout! Please try again!")
                    }
                }
            })
            // The password is passed before the SSID, which is the reverse of startSmartLink's
            // parameter order.
            smartLinkV7.start(kmmContext, pwd, ssid)
        }

        /**
         * 停止 Smart Link
         */
        private fun stopSmartLink() {
            // Both calls go to the shared instance, so they act on whatever run it currently
            // holds.
            MulticastSmartLinker.getInstance().stop()
            MulticastSmartLinker.getInstance().closeDestroySmartConfigSocket()
        }

    }

}
