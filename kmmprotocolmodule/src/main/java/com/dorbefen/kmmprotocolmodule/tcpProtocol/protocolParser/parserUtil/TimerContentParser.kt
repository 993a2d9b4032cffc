/*
 * Fills a fresh TimerContent from one decoded packet and assigns it to timerContent only when its
 * isNotEmpty reports content. It reads the installed-timer hex string first. It then reads the
 * Timer key as V1 parameter strings or, failing that, as deleted indices. Last, it reads TimerPara
 * in a shape chosen by the Cmd value. Decoding errors in the Timer and Cmd sections are printed
 * and leave those fields unset.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV1
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

// ProtocolContent：解析Timer
internal fun ProtocolContent.parseTimerContent(jsonObject: JsonObject) {
    // timer 内容
    val content = ProtocolContent.TimerContent()

    jsonObject[ProtocolKey.TimerInstalled.raw]?.let{
        // This decode is not inside a try, so a TimerInstalled value that is not a JSON string
        // throws out of the function and timerContent stays unchanged.
        val timerInstalled: String? = Json.decodeFromJsonElement<String>(it)
        timerInstalled?.let{
            content.timerInstalled = HexToolKit.hexStringToBoolList(it)
        }
    }

    // 尝试解析为定时字符串列表(V1)，解析错则解析为删除的定时索引列表
    try{
        // V1
        jsonObject[ProtocolKey.Timer.raw]?.let{
            // With the default Json, number elements are rejected as strings, so a list of
            // integers falls through to the catch below. Any exception here, including one from
            // initialFromRaw, switches to the index-list reading.
            val timerParaV1List: List<String>? = Json.decodeFromJsonElement<List<String>>(it)
            timerParaV1List?.let{ timerParaV1ListStr ->
                // 转换为参数对象
                val timerParaV1ListNew =
                    timerParaV1ListStr.map { paraStr ->
                        val timerParaV1 = TimerParaV1()
                        timerParaV1.initialFromRaw(paraStr)
                        timerParaV1
                    }

                // 赋值
                content.timerParaV1List = timerParaV1ListNew
            }
        }
    }
    catch (e:Exception){
        // V1解析失败，解析删除的定时索引列表
        try{
            // TimerDevice V1
            jsonObject[ProtocolKey.Timer.raw]?.let{
                // This is a second reading of the same Timer value. If it also fails, the error is
                // printed and both fields stay unset.
                val delTimerIndexList: List<Int>? = Json.decodeFromJsonElement<List<Int>>(it)
                delTimerIndexList?.let{ delIndexList ->
                    content.deletedTimerIndexList = delIndexList
                }
            }
        }
        catch (e: Exception){// 可以忽略
            e.printStackTrace()
        }
    }

    try{
        // ========= TimerDevice V2 =========
        // cmd
        jsonObject[ProtocolKey.Cmd.raw]?.let {

            // cmd
            val cmd = Json.decodeFromJsonElement<String>(it)

            // 不同指令内容位置不同
            if (cmd == Cmd.GetTimerAck.raw) {// 获取全部定时指令
                jsonObject[ProtocolKey.TimerPara.raw]?.let { timerParaElement ->
                    // 获取List<List<Long>>
                    val timerParaV2ListListStr: List<List<Long>>? =
                        Json.decodeFromJsonElement<List<List<Long>>>(timerParaElement)
                    timerParaV2ListListStr?.let{

                        // 转换为参数对象
                        val timerParaV2ListNew = timerParaV2ListListStr.map { timerParaV2List ->
                            TimerParaV2().apply {
                                initialFromRawList(timerParaV2List)
                            }
                        }

                        // 赋值
                        content.timerParaV2List = timerParaV2ListNew
                    }
                }
            }
            else if ((cmd == Cmd.AddTimer2Ack.raw) || // 设置定时指令
                (cmd == Cmd.ModifyTimer2Ack.raw)) {
                jsonObject[ProtocolKey.TimerPara.raw]?.let { timerParaElement ->

                    // 获取List<Long>
                    val timerParaV2List: List<Long>? = Json.decodeFromJsonElement<List<Long>>(timerParaElement)
                    timerParaV2List?.let{

                        // 转换为参数对象
                        val timerParaV2ListNew = mutableListOf<TimerParaV2>().apply {
                            val timerParaV2 = TimerParaV2().apply {
                                initialFromRawList(timerParaV2List)
                            }
                            this.add(timerParaV2)
                        }

                        // 赋值
                        content.timerParaV2List = timerParaV2ListNew.toList()
                    }
                }
            }
            else if (cmd == Cmd.DelTimer2Ack.raw) {// 删除多个定时指令
                jsonObject[ProtocolKey.TimerPara.raw]?.let { timerParaElement ->
                    val delTimerIndexList: List<Int>? = Json.decodeFromJsonElement<List<Int>>(timerParaElement)
                    delTimerIndexList?.let{
                        content.deletedTimerIndexList = delTimerIndexList
                    }
                }
            }

        }
    }
    catch (e: Exception) {
        e.printStackTrace()
    }

    // 赋值协议类
    if (content.isNotEmpty()) {
        timerContent = content
    }
}
