package com.dorbefen.kmmprotocolmodule.dababase

import com.dorbefen.kmmprotocolmodule.dababase.model.UpdatedInfo
import com.dorbefen.kmmprotocolmodule.dababase.model.WiFiDeviceModel
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object KMMDatabase {

    private val mutex: Mutex = Mutex()
    private val wifiDeviceModelMap: MutableMap<String, WiFiDeviceModel> = mutableMapOf()

    internal suspend fun databaseUpdate(parserResult: ParserResult): UpdatedInfo?
    {
        // A result without a serial number cannot be matched to a model, so it returns null before
        // taking the lock.
        val deviceSN = parserResult.baseInfo?.sn ?: return null
        return mutex.withLock {
            // Parsing stays inside the lock, so updates are serialized; an unregistered serial
            // yields null.
            wifiDeviceModelMap[deviceSN]?.parse(parserResult = parserResult)
        }
    }

    suspend fun getWiFiDeviceModel(sn: String): WiFiDeviceModel? {
        return mutex.withLock {
            wifiDeviceModelMap[sn]
        }
    }

    suspend fun removeWiFiDeviceModel(sn: String) {
        mutex.withLock {
            wifiDeviceModelMap.remove(sn)
        }
    }
}
