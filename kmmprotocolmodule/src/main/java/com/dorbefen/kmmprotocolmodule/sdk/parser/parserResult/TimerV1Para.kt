/*
 * Flattens a TimerParaV1 into a serializable timer record: base fields are copied from its
 * timerBasePara, and the paired relay and action masks become a list of per-relay actions.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV1
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import kotlinx.serialization.Serializable

@Serializable
class TimerV1Para {
    var timerIndex : Int = 0
    var posix : Long = 0
    var weekMaskForUserTimeZone : WeekMask = WeekMask()
    var enable : Boolean = false
    var devType : DeviceTypeSet = DeviceTypeSet.Unknown
    var applianceActionList : List<TimerV1ApplianceAction> = listOf()

    constructor(timerParaV1: TimerParaV1) {
        timerIndex = timerParaV1.timerBasePara.timerIndex
        posix = timerParaV1.timerBasePara.posix
        weekMaskForUserTimeZone = timerParaV1.timerBasePara.getWeekMaskForUserTimeZone()
        enable = timerParaV1.timerBasePara.enable
        devType = timerParaV1.timerBasePara.devType
        var applianceActionListNew = mutableListOf<TimerV1ApplianceAction>()
        // One action per relay selected in the relay mask that also has an action bit
        for (index in 0 until timerParaV1.rlyMask.size) {
            // The size check skips relays past the end of actionMask instead of throwing; e.g.
            // rlyMask [true,false,true] with actionMask [false,true] yields only the action (0,
            // false).
            if (timerParaV1.rlyMask[index] && index < timerParaV1.actionMask.size) {
                val timerV1ApplianceAction = TimerV1ApplianceAction(index, timerParaV1.actionMask[index])
                applianceActionListNew.add(timerV1ApplianceAction)
            }
        }
        // Stores a read-only snapshot rather than the mutable builder list.
        applianceActionList = applianceActionListNew.toList()
    }
}
