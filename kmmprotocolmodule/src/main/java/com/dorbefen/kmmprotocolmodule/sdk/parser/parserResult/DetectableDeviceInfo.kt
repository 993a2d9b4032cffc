/*
 * Converts one parsed input-device protocol message into nullable lists of installed indices,
 * appliance info, statuses, emergency flags and user actions. The constructor checks each optional
 * field of the input-device content and fills the matching list only when that field is present.
 * Lists stay null otherwise, so null means the field was absent from this message.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd

import kotlinx.serialization.Serializable

@Serializable
class DetectableDeviceInfo {
    /**
     * Holds positions of true entries in triggerInstalled, e.g. [false, true, true] gives [1, 2];
     * an empty array gives an empty list.
     */
    var installedDetectableApplianceIndexList: List<Int>? = null
    var updatedDetectableApplianceInfoList: List<DetectableApplianceInfo>? = null

    var installedUserActionIndexList: List<Int>? = null
    var updatedDetectableApplianceStatusList: List<DetectableApplianceStatus>? = null
    var updatedDetectableApplianceEmergencyStatusList: List<DetectableApplianceEmergencyStatus>? = null
    var updatedUserActionList: List<UserAction>? = null

    constructor(sn: String, baseContent: ProtocolContent.BaseContent, inputDevContent: ProtocolContent.InputDevContent) {
        val triggerInstalled = inputDevContent.triggerInstalled
        if (triggerInstalled != null) {
            val installedIndexList = ArrayList<Int>()
            for (i in triggerInstalled.indices) {
                if (triggerInstalled[i])
                    installedIndexList.add(i)
            }
            installedDetectableApplianceIndexList = installedIndexList.toList()
        }
        val triggerParaList = inputDevContent.triggerParaList
        if (triggerParaList != null) {
            val cmd = baseContent.cmd
            if (cmd != null) {
                // Every entry gets the same serial, command, triggerStatus, noDisableTrigger and
                // version; this list stays null when cmd is null, even if triggerParaList exists.
                updatedDetectableApplianceInfoList = triggerParaList.map { DetectableApplianceInfo(sn, cmd, it, inputDevContent.triggerStatus, inputDevContent.noDisableTrigger, inputDevContent.ver) }
            }
        }
        val actionInstalled = inputDevContent.actionInstalled
        if (actionInstalled != null) {
            val installedIndexList = ArrayList<Int>()
            for (i in actionInstalled.indices) {
                if (actionInstalled[i])
                    installedIndexList.add(i)
            }
            installedUserActionIndexList = installedIndexList.toList()
        }
        val userActionParaList = inputDevContent.userActionParaList
        if (userActionParaList != null) {
            // Keeps source order but records no index, unlike the installed list built just above.
            updatedUserActionList = userActionParaList.map { UserAction(it) }
        }
        // Other commands leave the status list null even when triggerStatus is present.
        if ( baseContent.cmd == Cmd.TriggerStatusAck || baseContent.cmd == Cmd.GetAck){
            val triggerStatus = inputDevContent.triggerStatus
            if (triggerStatus != null) {
                // The list position becomes applianceIndex, so [true, false] yields indices 0 and
                // 1.
                updatedDetectableApplianceStatusList = triggerStatus.mapIndexed { index, it ->  DetectableApplianceStatus(applianceIndex = index, status = it)}
            }
        }
        val noDisableTrigger = inputDevContent.noDisableTrigger
        if (noDisableTrigger != null) {
            // Unlike the status list, this list does not depend on the command.
            updatedDetectableApplianceEmergencyStatusList = noDisableTrigger.mapIndexed { index, it -> DetectableApplianceEmergencyStatus(index, it) }
        }
    }
}
