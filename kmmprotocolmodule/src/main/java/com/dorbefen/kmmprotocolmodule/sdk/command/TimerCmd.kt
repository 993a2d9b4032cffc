/*
 * Builds timer command packets for an appliance by turning caller inputs into arguments for
 * TimerCmdCreator and returning the CommandData it produces. The V1 methods take their serial
 * number, device type and appliance index from a ControllableApplianceInfo. The V2 methods instead
 * turn lists of action indices and appliance statuses into Boolean lists with
 * HexToolKit.indexListToBoolList. When the week mask is empty, modifyTimerV1Cmd, addTimerV2Cmd and
 * modifyTimerV2Cmd first move a timestamp that has already passed forward with
 * calculateNextValidTimestamp; addTimerV1Cmd sends its timestamp as given. Nothing is stored
 * between calls, but that adjustment depends on the system clock and the default time zone.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.CommandData
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.TimerCmdCreator
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlin.jvm.JvmStatic

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

class TimerCmd {
    companion object {
        @JvmStatic
        fun getAllTimerCmd(
            sn: String,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // Timers are listed through TimerCmdCreator.getTimerV1, which needs only the serial
            // number and the transport options.
            return TimerCmdCreator.getTimerV1(sn, protocolVersion = protocolVersion, networkType = networkType)
        }

        @Deprecated("TimerV1 已弃用")
        @JvmStatic
        fun addTimerV1Cmd(
            controllableApplianceInfo: ControllableApplianceInfo,
            timestamp: Long,
            enable: Boolean,
            action: Boolean,
            weekMaskFromUserTimezone: WeekMask,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // The timestamp goes through unchanged here, even when the week mask is empty.
            return TimerCmdCreator.addTimerV1(
                sn = controllableApplianceInfo.sn,
                deviceTypeSet = controllableApplianceInfo.devType,
                applianceIndex = controllableApplianceInfo.applianceIndex,
                action = action,
                enable = enable,
                timestamp = timestamp,
                weekMaskFromUserTimezone = weekMaskFromUserTimezone,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        @Deprecated("TimerV1 已弃用")
        @JvmStatic
        fun modifyTimerV1Cmd(
            timerIndex: Int,
            controllableApplianceInfo: ControllableApplianceInfo,
            timestamp: Long,
            enable: Boolean,
            action: Boolean,
            weekMaskFromUserTimezone: WeekMask,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // With an empty week mask, a timestamp that has passed is moved to its next hour and
            // minute; with any day set, the caller's value is kept.
            val timestampNew = if (weekMaskFromUserTimezone.isEmpty())
                calculateNextValidTimestamp(timestamp) else
                timestamp
            return TimerCmdCreator.modifyTimerV1(
                sn = controllableApplianceInfo.sn,
                timerIndex = timerIndex,
                deviceTypeSet = controllableApplianceInfo.devType,
                applianceIndex = controllableApplianceInfo.applianceIndex,
                action = action,
                enable = enable,
                timestamp = timestampNew,
                weekMaskFromUserTimezone = weekMaskFromUserTimezone,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        @Deprecated("TimerV1 已弃用")
        @JvmStatic
        fun deleteTimerV1Cmd(
            sn: String,
            timerIndex: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // Deleting a timer needs only the serial number and the timer's index, not the
            // appliance info.
            return TimerCmdCreator.deleteTimerV1(
                sn = sn,
                timerIndex = timerIndex,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        @JvmStatic
        fun addTimerV2Cmd(
            sn: String,
            userActionIndexList: List<Int>,
            detectableApplianceStatusList: List<DetectableApplianceStatus>,
            timestamp: Long,
            enable: Boolean,
            weekMaskFromUserTimezone: WeekMask,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // Action indices become the Boolean list that TimerCmdCreator takes as actionMaskList.
            val userActionMaskList: List<Boolean> = HexToolKit.indexListToBoolList(userActionIndexList)
            var triggerStatusList: List<Boolean>? = null
            var triggerMaskList: List<Boolean>? = null
            val triggerIndexList: MutableList<Int> = mutableListOf()
            val triggerStatusIndexList: MutableList<Int> = mutableListOf()
            // Every status adds its applianceIndex to the mask list, but only those with status
            // true reach the status list, so the status indices are a subset of the mask indices.
            // For example, (1, true) and (3, false) give triggerIndexList [1, 3] and
            // triggerStatusIndexList [1]. An empty status list leaves both lists empty.
            detectableApplianceStatusList.forEach {
                triggerIndexList.add(it.applianceIndex)
                if (it.status) {
                    triggerStatusIndexList.add(it.applianceIndex)
                }
            }
            // Both lists are converted only after the loop has collected every index.
            triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
            triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)

            // A timer with no week days set is rolled forward when its time has passed; a
            // repeating timer keeps its timestamp.
            val timestampNew = if (weekMaskFromUserTimezone.isEmpty())
                calculateNextValidTimestamp(timestamp) else
                timestamp

            return TimerCmdCreator.addTimerV2(
                sn = sn,
                actionMaskList = userActionMaskList,
                triggerStatusList = triggerStatusList,
                triggerMaskList = triggerMaskList,
                enable = enable,
                timestamp = timestampNew,
                weekMaskFromUserTimezone = weekMaskFromUserTimezone,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        @JvmStatic
        fun modifyTimerV2Cmd(
            sn: String,
            timerIndex: Int,
            userActionIndexList: List<Int>,
            detectableApplianceStatusList: List<DetectableApplianceStatus>,
            timestamp: Long,
            enable: Boolean,
            weekMaskFromUserTimezone: WeekMask,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // Same conversion as in addTimerV2Cmd; only the timerIndex and the TimerCmdCreator
            // call differ.
            val userActionMaskList: List<Boolean> = HexToolKit.indexListToBoolList(userActionIndexList)
            var triggerStatusList: List<Boolean>? = null
            var triggerMaskList: List<Boolean>? = null
            val triggerIndexList: MutableList<Int> = mutableListOf()
            val triggerStatusIndexList: MutableList<Int> = mutableListOf()
            // Fills the mask list with every applianceIndex and the status list with those whose
            // status is true, as in addTimerV2Cmd.
            detectableApplianceStatusList.forEach {
                triggerIndexList.add(it.applianceIndex)
                if (it.status) {
                    triggerStatusIndexList.add(it.applianceIndex)
                }
            }
            triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
            triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)

            // Same forward roll as in addTimerV2Cmd when no week day is set.
            val timestampNew = if (weekMaskFromUserTimezone.isEmpty())
                calculateNextValidTimestamp(timestamp) else
                timestamp

            return TimerCmdCreator.modifyTimerV2(
                sn = sn,
                timerIndex = timerIndex,
                actionMaskList = userActionMaskList,
                triggerStatusList = triggerStatusList,
                triggerMaskList = triggerMaskList,
                enable = enable,
                timestamp = timestampNew,
                weekMaskFromUserTimezone = weekMaskFromUserTimezone,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        @JvmStatic
        fun deleteTimerV2Cmd(
            sn: String,
            timerIndex: Int,
            protocolVersion: ProtocolVersion = ProtocolVersion.V2,
            networkType: ENetworkType = ENetworkType.Cloud
        ): CommandData {
            // Removes a V2 timer by serial number and index through TimerCmdCreator.delTimerV2.
            return TimerCmdCreator.delTimerV2(
                sn = sn,
                timerIndex = timerIndex,
                protocolVersion = protocolVersion,
                networkType = networkType
            )
        }

        // For a one-off timer (timestamp in seconds) whose time has passed, returns the next
        // occurrence of its hour and minute in the user's time zone.
        private fun calculateNextValidTimestamp(timestamp: Long): Long {
            // All comparisons use the device's current default time zone, so the result changes if
            // that zone changes.
            val userTimezone = TimeZone.currentSystemDefault()
            // The timestamp is taken as seconds since the epoch and scaled to milliseconds for
            // Instant.
            val timerDate = Instant.fromEpochMilliseconds(timestamp * 1000)
            val timerDateTime = timerDate.toLocalDateTime(userTimezone)
            val currDateTime = Clock.System.now().toLocalDateTime(userTimezone)
            var timestampNew = 0L
            // Local date-times are compared, so a timer equal to or later than now falls through
            // to the else branch unchanged.
            if (currDateTime > timerDateTime) {
                var now = Clock.System.now()
                // If the current hour is past the timer's hour, the timer's time of day has
                // already passed today, so the target day is tomorrow. For example, a timer at
                // 08:30 on an earlier day with the clock at 10:15 becomes 08:30 tomorrow.
                if (currDateTime.hour > timerDateTime.hour) now =
                    now.plus(1, DateTimeUnit.DAY, userTimezone)
                else if (currDateTime.hour == timerDateTime.hour && currDateTime.minute >= timerDateTime.minute)
                    // In the same hour, a minute equal to or past the timer's also moves to
                    // tomorrow: a timer at 10:15 with the clock at 10:15:30 goes to 10:15
                    // tomorrow. A timer at 14:00 on an earlier day with the clock at 09:00 stays
                    // today at 14:00.
                    now = now.plus(1, DateTimeUnit.DAY, userTimezone)
                val nowDateTime = now.toLocalDateTime(userTimezone)
                // The date comes from now (or tomorrow) and the hour and minute from the timer;
                // seconds and nanoseconds are set to zero.
                val newDateTime = LocalDateTime(
                    nowDateTime.year,
                    nowDateTime.month,
                    nowDateTime.dayOfMonth,
                    timerDateTime.hour,
                    timerDateTime.minute,
                    0,
                    0
                )
                // Converts back to epoch seconds so the result has the same unit as the input.
                timestampNew = newDateTime.toInstant(userTimezone).toEpochMilliseconds() / 1000
            } else timestampNew = timestamp
            return timestampNew
        }
    }
}
