/*
 * Flattens a protocol timer record into a serializable result: the base timer fields are copied
 * directly, the user-action mask becomes the list of its set positions, and each set trigger-mask
 * position is paired with the trigger status at the same position.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import kotlinx.serialization.Serializable

@Serializable
class TimerV2Para {
    var timerIndex: Int = 0
    var posix: Long = 0
    var weekMaskForUserTimeZone: WeekMask = WeekMask()
    var enable: Boolean = false
    var bindUserActionIndexList: List<Int>? = null
    var bindDetectableApplianceStatusList: List<DetectableApplianceStatus>? = null

    constructor(timerParaV2: TimerParaV2) {
        timerIndex = timerParaV2.timerBasePara.timerIndex
        posix = timerParaV2.timerBasePara.posix
        weekMaskForUserTimeZone = timerParaV2.timerBasePara.getWeekMaskForUserTimeZone()
        enable = timerParaV2.timerBasePara.enable

        val bindUserActionIndexListNew = ArrayList<Int>()
        // Collects the positions of true entries, so a mask of [false, true, true] yields [1, 2].
        for (index in timerParaV2.userActionMask.indices) {
            if (timerParaV2.userActionMask[index]) {
                bindUserActionIndexListNew.add(index)
            }
        }
        // After construction this list is never null; it is empty when no mask bit is set.
        bindUserActionIndexList = bindUserActionIndexListNew.toList()

        val bindDetectableApplianceStatusListNew = ArrayList<DetectableApplianceStatus>()
        for (index in timerParaV2.triggerMask.indices) {
            if (timerParaV2.triggerMask[index]) {
                // A set trigger bit with no matching status entry is dropped, so a mask longer
                // than the status list yields fewer entries.
                if( index < timerParaV2.triggerStatus.size) {
                    val detectableApplianceStatus = DetectableApplianceStatus(
                        applianceIndex = index, status = timerParaV2.triggerStatus[index]
                    )
                    bindDetectableApplianceStatusListNew.add(detectableApplianceStatus)
                }
            }
        }
        bindDetectableApplianceStatusList = bindDetectableApplianceStatusListNew.toList()
    }
}
