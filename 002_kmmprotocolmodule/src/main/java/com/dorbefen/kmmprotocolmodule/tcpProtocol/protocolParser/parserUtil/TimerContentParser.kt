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

/**
 * File Function: 时控器内容
 */
internal fun ProtocolContent.parseTimerContent(jsonObject: JsonObject) {
    val timerContent = ProtocolContent.TimerContent()

    //1. 时控开关安装状态
    jsonObject[ProtocolKey.TimerInstalled.raw]?.let { Json.decodeFromJsonElement<String>(it) }?.let {//hex String
        timerContent.timerInstalled = HexToolKit.hexStringToBoolList(it)
    }

    //2.所有的时控器列表
    try {
        jsonObject[ProtocolKey.Timer.raw]?.let { Json.decodeFromJsonElement<List<String>>(it) }?.let { timerV1StringList ->
            val timerParaV1ListNew = mutableListOf<TimerParaV1>()
            timerV1StringList.forEach {
                timerParaV1ListNew.add(TimerParaV1().also { p -> p.initialFromRaw(it) })
            }//string hex String
            timerContent.timerParaV1List = timerParaV1ListNew.toList()
        }
    } catch (e: Exception) {
        // 非字符串列表时，按删除的时控序号列表解析
        try {
            // The Timer key holds either hex strings or integer indices; when the string-list
            // decode throws, the same value is retried as a list of deleted timer indices.
            jsonObject[ProtocolKey.Timer.raw]?.let { Json.decodeFromJsonElement<List<Int>>(it) }?.let { delTimerIndexList ->
                timerContent.deletedTimerIndexList = delTimerIndexList
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //4.获取、新增、修改、删除时控
    try {
        // Unknown commands set nothing; decode failures are printed and swallowed, keeping fields
        // parsed above.
        jsonObject[ProtocolKey.Cmd.raw]?.let { Json.decodeFromJsonElement<String>(it) }?.let { cmd ->

            when (cmd) {
                Cmd.GetTimerAck.raw -> {
                    // Each inner list describes one timer.
                    jsonObject[ProtocolKey.TimerPara.raw]?.let { Json.decodeFromJsonElement<List<List<Long>>>(it) }?.let {
                        val timerParaV2ListNew = mutableListOf<TimerParaV2>()
                        it.forEach { timerParaV2List ->
                            timerParaV2ListNew.add(TimerParaV2().also { p -> p.initialFromRawList(timerParaV2List) })
                        }
                        timerContent.timerParaV2List = timerParaV2ListNew.toList()
                    }
                }

                Cmd.AddTimer2Ack.raw, Cmd.ModifyTimer2Ack.raw -> {
                    // Add and modify acks carry one flat list for a single timer, wrapped here as
                    // a one-element list.
                    jsonObject[ProtocolKey.TimerPara.raw]?.let { Json.decodeFromJsonElement<List<Long>>(it) }?.let {
                        val timerParaV2ListNew = mutableListOf<TimerParaV2>()
                        timerParaV2ListNew.add(TimerParaV2().also { p ->
                            p.initialFromRawList(
                                it
                            )
                        })
                        timerContent.timerParaV2List = timerParaV2ListNew.toList()
                    }

                }

                Cmd.DelTimer2Ack.raw -> {
                    // This overwrites any deleted indices already taken from the Timer key.
                    jsonObject[ProtocolKey.TimerPara.raw]?.let { Json.decodeFromJsonElement<List<Int>>(it) }?.let { delTimerIndexList ->
                        timerContent.deletedTimerIndexList = delTimerIndexList
                    }

                }
            }

        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

//    5.timerContent的所有属性均未赋值的情况下 isNotEmpty为false
    if (timerContent.isNotEmpty) this.timerContent = timerContent
}
