package com.dorbefen.kmmprotocolmodule

import android.app.Application
import android.content.Context
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger

object KmmApplicationCache {

    internal var kmmApplication: Application? = null

    fun injectApplication(application: Application){
        kmmApplication = application
    }

    /**
     * Null until injectApplication runs; each read before that logs an error rather than throwing.
     */
    internal val context: Context? get() {
        kmmApplication ?: KMMLogger.e("Please call [KmmApplicationCache.injectApplication(application)] first!!")
        return kmmApplication?.applicationContext
    }

}
