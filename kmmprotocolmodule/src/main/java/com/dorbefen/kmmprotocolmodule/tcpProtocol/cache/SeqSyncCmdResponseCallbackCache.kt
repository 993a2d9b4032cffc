/*
 * Holds one-shot callbacks keyed by serial number and sequence number. When a parsed response
 * carries both values, the callback whose key matches runs once and is then removed.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.cache

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult

/**
 * 用于接收下行报文序列号同步信息的回调
 *
 * 在使用此类时, 需要在发送控制指令时使用[insertCallback]函数将回调函数传入,此类将在收到与下行报文序列号同步信息后自动执行回调函数.
 */
object SeqSyncCmdResponseCallbackCache {
    private val callbackMap = mutableMapOf<String, (sn: String, seq: Int, ParserResult) -> Unit>()

    fun insertCallback(sn: String, seq: Long, callback: (sn: String, seq: Int, ParserResult) -> Unit) {
        val key = createKey(sn, seq)
        callbackMap[key] = callback
    }

    fun invokeCallback(parseResult: ParserResult) {
        val sn = parseResult.baseInfo?.sn ?: return
        // A response missing either its serial or its sequence number triggers nothing.
        val seq = parseResult.baseInfo?.seq ?: return
        val key = createKey(sn, seq)
        val callback = callbackMap[key]
        if (callback != null) {
            // The Long sequence number is narrowed to Int for the callback.
            callback.invoke(sn, seq.toInt(), parseResult)
            callbackMap.remove(key)
        }
    }

    private fun createKey(sn: String, seq: Long): String {
        return "$sn$seq"
    }
}
