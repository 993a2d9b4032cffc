package com.dorbefen.kmmprotocolmodule.network.smartlink

import android.content.Context
import com.hiflying.smartlink.OnSmartLinkListener
import com.hiflying.smartlink.SmartLinkedModule
import com.hiflying.smartlink.v7.MulticastSmartLinker
import com.dorbefen.kmmprotocolmodule.KmmApplicationCache

class SmartLinkManager {
    companion object {
        fun startSmartLink(ssid: String,
                           pwd: String,
                           timeoutSeconds: Long,
                           successCallback: (String, String) -> Unit,
                           failureCallback: (String) -> Unit,
                           finishCallback: () -> Unit) {
            val context = KmmApplicationCache.context
            if (context != null) {
                startSmartLinkForAndroid(context,
                    ssid,
                    pwd,
                    timeoutSeconds,
                    successCallback,
                    failureCallback,
                    finishCallback)
            } else {
                // Without an injected context only failureCallback runs; finishCallback is never
                // called here.
                failureCallback("Please call [KmmApplicationCache.injectApplication(application)] first!!")
            }


        }

        private fun startSmartLinkForAndroid(kmmContext: Context,
                                             ssid: String,
                                             pwd: String,
                                             timeoutSeconds: Long,
                                             successCallback: (String, String) -> Unit,
                                             failureCallback: (String) -> Unit,
                                             finishCallback: () -> Unit) {

            // stopSmartLink acts on this same getInstance() result, so it can stop a run started
            // here.
            val mac = MulticastSmartLinker.getInstance()
            mac.setWaitMoreDevicePeriod(1)
            // Seconds become milliseconds after narrowing to Int, so 30 becomes 30000.
            mac.setTimeoutPeriod(timeoutSeconds.toInt() * 1000)
            mac.setOnSmartLinkListener(object : OnSmartLinkListener {
                override fun onLinked(module: SmartLinkedModule) {
                    successCallback(module.mac, module.ip)
                }

                override fun onCompleted() {
                    finishCallback()
                }

                override fun onTimeOut() {
                    // A timeout is reported through failureCallback, not as an exception.
                    failureCallback("SmartLink timeout")
                }
            })
            // The library takes the password before the SSID.
            mac.start(kmmContext, pwd, ssid)
        }

        internal fun stopSmartLink() {
            val mac = MulticastSmartLinker.getInstance()
            mac.stop()
            mac.closeDestroySmartConfigSocket()
        }
    }
}
