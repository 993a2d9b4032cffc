/*
 * Holds one-shot callbacks for control and query command responses, keyed by serial number, device
 * type set and appliance index. A callback is registered before its command is sent. When a parsed
 * response arrives, each updated appliance entry in it is looked up by the same key. A matching
 * callback runs once and is then removed. Registering again for the same key replaces the earlier
 * callback.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.cache

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet

/**
 * 用于接收控制查询命令回包的回调函数
 *
 * 在使用此类时, 需要在发送控制指令时使用[insertCallback]函数将回调函数传入,此类将在收到控制查询命令回包后自动执行回调函数,执行后自动移除回调函数.
 */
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
        // Responses without a serial number in their base info are ignored entirely.
        val sn = parseResult.baseInfo?.sn ?: return
        parseResult.controllableDeviceInfo?.updatedControllableApplianceInfoList?.forEach {
            val key = createKey(sn, it.devType, it.applianceIndex)
            val callback = callbackMap[key]
            if (callback != null) {
                callback.invoke(sn, it.devType, it.applianceIndex, parseResult)
                // Removal happens after the call, so a callback that throws stays registered.
                callbackMap.remove(key)
            }
        }
    }

    private fun createKey(sn: String, devTypeSet: DeviceTypeSet, applianceIndex: Int): String {
        return "$sn${devTypeSet.raw}$applianceIndex"
    }
}
