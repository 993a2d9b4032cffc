/*
 * Keeps one-shot response callbacks in a map shared by both public methods. insertCallback stores
 * a callback under a key built from sn, cmd and seq. invokeCallback reads the same three values
 * from a parsed response's baseInfo, runs the matching callback and then deletes its entry.
 */
package com.dorbefen.kmmprotocolmodule.cache

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.BaseInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd

object CommandResponseCallbackCache {
    private val callbackMap = mutableMapOf<String, (sn: String, cmd: Cmd, seq: Long, result: ParserResult) -> Unit>()

    /**
     * 插入
     */
    fun insertCallback(sn: String, cmd: Cmd, seq: Long, callback: (sn: String, cmd: Cmd, seq: Long, result: ParserResult) -> Unit) {
        val key = createKey(sn, cmd, seq)
        // A second insert with the same sn, cmd and seq replaces the earlier callback.
        callbackMap[key] = callback
    }

    /**
     * 触发回调
     */
    fun invokeCallback(parseResult: ParserResult) {
        parseResult.baseInfo?.let { baseInfo: BaseInfo ->
            val sn = baseInfo.sn ?: return
            val cmd = baseInfo.cmd ?: return
            // If baseInfo or any of its three fields is null, nothing runs and no entry is
            // removed.
            val seq = baseInfo.seq ?: return
            val key = createKey(sn, cmd, seq)
            callbackMap[key]?.let { callback ->
                callback(sn, cmd, seq, parseResult)
                callbackMap.remove(key)
            }
        }
    }

    /**
     * 生成key值
     */
    private fun createKey(sn: String, cmd: Cmd, seq: Long) =
        sn + cmd + seq

}
