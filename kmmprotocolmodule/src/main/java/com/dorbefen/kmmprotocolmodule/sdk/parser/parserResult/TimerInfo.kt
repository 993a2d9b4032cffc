/*
 * Builds a serializable result from a parsed ProtocolContent.TimerContent, filling each list only
 * when the matching source list is non-null, so absent sections stay null rather than empty.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import kotlinx.serialization.Serializable

@Serializable
class TimerInfo {
    /**
     * Holds positions of true entries in timerInstalled, e.g. [false, true, true] gives [1, 2].
     */
    var installedTimerIndexList: List<Int>? = null
    @Deprecated("timerV1 已弃用")
    var timerV1ParaList: List<TimerV1Para>? = null
    var timerV2ParaList: List<TimerV2Para>? = null
    var deletedTimerIndexList: List<Int>? = null

    constructor(timerContent: ProtocolContent.TimerContent) {
        // Collect the indices of the timers flagged as installed
        timerContent.timerInstalled?.let {
            val list = mutableListOf<Int>()
            for(index in it.indices) {
                if(it[index]) {
                    list.add(index)
                }
            }
            // toList stores a read-only copy, so the local list is not exposed.
            installedTimerIndexList = list.toList()
        }

        // Wraps each V1 entry in TimerV1Para, keeping the source order.
        timerContent.timerParaV1List?.let {
            val list = mutableListOf<TimerV1Para>()
            for(index in it.indices) {
                list.add(TimerV1Para(it[index]))
            }
            timerV1ParaList = list.toList()
        }

        timerContent.timerParaV2List?.let {
            val list = mutableListOf<TimerV2Para>()
            for(index in it.indices) {
                list.add(TimerV2Para(it[index]))
            }
            timerV2ParaList = list.toList()
        }

        // Unlike the other lists, the same list reference is assigned without mapping or copying.
        timerContent.deletedTimerIndexList?.let {
            deletedTimerIndexList = it
        }
    }
}
