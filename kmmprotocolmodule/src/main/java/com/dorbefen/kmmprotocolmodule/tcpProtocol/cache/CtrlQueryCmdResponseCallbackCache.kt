package com.dorbefen.kmmprotocolmodule.tcpProtocol.cache

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet

object CtrlQueryCmdResponseCallbackCache {
    private val callbackMap = mutableMapOf<String, (sn: String, devTypeSet: DeviceTypeSet, applianceIndex: Int, ParserResult) -> Unit>()

    fun insertCallback(
        sn: String,
        devTypeSet: DeviceTypeSet,
        applianceIndex: Int,
        callback: (sn: String, devTypeSet: DeviceTypeSet, applianceIndex: Int, ParserResult) -> Unit
    ) {
        val key = createKey(sn, devTypeSet, applianceIndex)
        callbackMap[key] = callback
    }

    fun invokeCallback(parseResult: ParserResult) {
        // Responses without a serial number are ignored and leave stored callbacks waiting.
        val sn = parseResult.baseInfo?.sn ?: return
        parseResult.controllableDeviceInfo?.updatedControllableApplianceInfoList?.forEach {
            val key = createKey(sn, it.devType, it.applianceIndex)
            val callback = callbackMap[key]
            // A callback fires once for the first matching response and is then removed; later
            // responses for that key are ignored.
            if (callback != null) {
                callback.invoke(sn, it.devType, it.applianceIndex, parseResult)
                callbackMap.remove(key)
            }
        }
    }

    private fun createKey(sn: String, devTypeSet: DeviceTypeSet, applianceIndex: Int): String {
        // Parts are joined without a separator, so distinct triples can collide; for example sn
        // "A1" with index 23 and sn "A12" with index 3 give equal keys when raw matches.
        return "$sn${devTypeSet.raw}$applianceIndex"
    }
}
