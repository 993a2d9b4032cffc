/*
 * Reassembles JSON packets from a text stream whose chunks may split or merge packets. Each call
 * to split appends the new text to a cache kept between calls, cuts the result at the protocol
 * suffix, and parses the text after each piece's prefix as a JSON object. Only the final piece can
 * carry over to the next call, so calls must be made in arrival order on one instance.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class StickPackageHandler {
    private var revStringCache = "" // 接收数据缓存(尚不合法的)

    // 分包
    fun split(revMessage: String): List<JsonObject> {
        var cacheStringAfterParse = ""

        // 分包处理
        val validJsonObjectList = mutableListOf<JsonObject>() // 合法json列表
        revStringCache += revMessage
        // If the buffered text ends with the suffix, the last piece is empty and skipped, so the
        // cache ends up empty. Otherwise the last piece is an unfinished packet.
        val jsonPackageStringList = revStringCache.split(ProtocolComm.Suffix.raw)
        jsonPackageStringList.forEachIndexed { index, jsonPackageStr ->
            if (jsonPackageStr.isNotEmpty()) {
                // 使用局域网或广域网对应的前缀
                var startIndex = jsonPackageStr.indexOf(ProtocolComm.LanPrefix.raw)
                if (startIndex < 0)
                    startIndex = jsonPackageStr.indexOf(ProtocolComm.WanPrefix.raw)

                // Text before the prefix is skipped; a piece with no prefix is never parsed. Only
                // the last such piece is kept, as it may end in part of a prefix.
                if (startIndex >= 0) {
                    // 尝试去除头(3个字符)并解析
                    val validJsonString = jsonPackageStr.substring(startIndex + 3)
                    try {
                        // jsonObject throws for valid JSON that is not an object, so such a piece
                        // is treated like a truncated one.
                        val validJsonObject = Json.parseToJsonElement(validJsonString).jsonObject
                        validJsonObjectList.add(validJsonObject)

                        // 重要重值！
                        if (index == jsonPackageStringList.size - 1) {
                            cacheStringAfterParse = ""
                        }
                    }
                    catch(e: Exception) {
                        e.printStackTrace()
                        // A failed piece that is not last is logged and dropped, since it already
                        // had its suffix and cannot be completed later.
                        KMMLogger.d("RecPackageHandler : 无效包，等待下一包处理 : $jsonPackageStr")

                        // 重要重值！
                        if (index == jsonPackageStringList.size - 1) {
                            cacheStringAfterParse = jsonPackageStr
                        }
                    }
                }
                else if (index == jsonPackageStringList.size - 1) {
                    KMMLogger.d("RecPackageHandler : 无包头，等待下一包处理 : $jsonPackageStr")
                    cacheStringAfterParse = jsonPackageStr
                }
            }
        }

        // 处理缓存长度
        revStringCache = cacheStringAfterParse

        return validJsonObjectList
    }
}
