/*
 * Keeps one injected Application in a process-wide object so internal module code can reach an
 * application Context without passing it around.
 */
package com.dorbefen.kmmprotocolmodule

import android.app.Application
import android.content.Context
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger

object KmmApplicationCache {
    internal var kmmApplication: Application? = null

    fun injectApplication(application: Application) {
        kmmApplication = application
    }

    internal val context: Context?
        get() {
            // Before injection, every read logs an error and returns null instead of throwing.
            if (kmmApplication == null)
                KMMLogger.e("Please call [KmmApplicationCache.injectApplication(application)] first!!")
            return kmmApplication?.applicationContext
        }
}
