/*
 * Keeps one WiFiDeviceModel per serial number in a process-wide map, guarded by a coroutine Mutex
 * so that updates, lookups and removals never interleave. Each parsed result goes to the model for
 * its serial number, and that model's parse returns the change info.
 */
package com.dorbefen.kmmprotocolmodule.dababase

import com.dorbefen.kmmprotocolmodule.dababase.model.UpdatedInfo
import com.dorbefen.kmmprotocolmodule.dababase.model.WiFiDeviceModel
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object KMMDatabase {
    /**
     * kotlinx Mutex is not reentrant, so code inside these withLock blocks must not call another
     * locking method of this object.
     */
    private val mutex = Mutex()
    private val wifiDeviceModelMap = mutableMapOf<String, WiFiDeviceModel>()

    /**
     * Returns null when the result has no serial number; the first result for a serial number
     * adds its model.
     */
    internal suspend fun databaseUpdate(parserResult: ParserResult): UpdatedInfo? {
        val sn = parserResult.baseInfo?.sn ?: return null
        return mutex.withLock {
            wifiDeviceModelMap.getOrPut(sn) { WiFiDeviceModel(sn) }.parse(parserResult)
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
