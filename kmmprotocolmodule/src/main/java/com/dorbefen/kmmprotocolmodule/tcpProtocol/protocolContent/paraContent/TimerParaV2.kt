package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable

/**
 * A V2 timer: at its time it runs the user actions in [userActionMask] and sets the triggers in
 * [triggerMask] to [triggerStatus]. On the wire it is a list of 8 numbers: timer index, posix
 * (UTC 0), week mask (UTC 0), enable, user-action mask bits 0-31, bits 32-63, trigger status,
 * trigger mask.
 */
@Serializable
class TimerParaV2 {
    /**
     * Holds index, time, week mask and enable, filled from the first four wire numbers.
     */
    var timerBasePara: TimerParaV1.TimerBasePara = TimerParaV1.TimerBasePara()

    var userActionMask: List<Boolean> = listOf()

    var triggerStatus: List<Boolean> = listOf()

    var triggerMask: List<Boolean> = listOf()

    /**
     * A list of any other length than 8 is ignored and every field keeps its value.
     */
    fun initialFromRawList(timerParaRawList: List<Long>) {
        if (timerParaRawList.size != 8) {
            return
        }
        timerBasePara.timerIndex = timerParaRawList[0].toInt()
        timerBasePara.posix = timerParaRawList[1]
        timerBasePara.setWeekMaskUTC0FromProtocol(HexToolKit.longToBoolList(timerParaRawList[2].toULong(), 7))
        // Any positive value counts as enabled; 0 and negatives count as disabled.
        timerBasePara.enable = timerParaRawList[3] > 0
        // Two 32-bit halves joined low half first, so userActionMask has 64 entries.
        userActionMask = HexToolKit.longToBoolList(timerParaRawList[4].toULong(), 32) +
                HexToolKit.longToBoolList(timerParaRawList[5].toULong(), 32)
        triggerMask = HexToolKit.longToBoolList(timerParaRawList[7].toULong())
        // as long as the mask, so that a masked trigger set to false keeps its entry
        triggerStatus = HexToolKit.longToBoolList(timerParaRawList[6].toULong(), triggerMask.size)
    }

    fun toParaList(): List<Long> {
        // The 64-bit mask is split back into the two 32-bit wire slots, low half first.
        val userActionMaskValue = HexToolKit.boolListToLong(userActionMask)
        return listOf(
            timerBasePara.timerIndex.toLong(),
            timerBasePara.posix,
            timerBasePara.weekMaskForUTC0.toULong().toLong(),
            if (timerBasePara.enable) 1L else 0L,
            (userActionMaskValue and 0xFFFFFFFFuL).toLong(),
            (userActionMaskValue shr 32).toLong(),
            HexToolKit.boolListToLong(triggerStatus).toLong(),
            HexToolKit.boolListToLong(triggerMask).toLong()
        )
    }
}
