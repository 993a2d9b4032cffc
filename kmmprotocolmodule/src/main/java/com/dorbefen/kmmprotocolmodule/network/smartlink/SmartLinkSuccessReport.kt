package com.dorbefen.kmmprotocolmodule.network.smartlink

import com.hiflying.smartlink.SmartLinkedModule

/**
 * Wraps the success report as a no-argument function, so it can be invoked later without passing
 * the module again.
 */
internal class SmartLinkSuccessReport(
    private val successCallback: (String, String) -> Unit,
    private val module: SmartLinkedModule,
) : () -> Unit {
    fun invokeSuccess() {
        // report the linked device's mac and ip
        // The callback receives mac first and ip second.
        successCallback(module.mac, module.ip)
    }

     /**
      * KAsync.main receives this object. The module's mac and ip are read only when it runs.
      */
     override fun invoke() {
        invokeSuccess()
    }
}
