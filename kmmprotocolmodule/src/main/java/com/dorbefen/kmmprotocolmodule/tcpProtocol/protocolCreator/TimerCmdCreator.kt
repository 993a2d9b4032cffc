/*
 * Builds the JSON command strings that read, add, modify and delete device timers, in a deprecated
 * V1 layout and a newer V2 layout. Every builder follows the same path: it draws a sequence number
 * from Util.randomSeq, fills a serializable parameter class, turns it into JSON with
 * kotlinx.serialization, passes that text through Util.encode for the chosen protocol version and
 * network type, and returns the sequence number with the encoded string as CommandData. No state
 * is kept between calls, so the builders can be called in any order.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV1
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TimerParaV2
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TimerCmdCreator {

	companion object{
		/**
		 * Private request body used only by getTimerV1; field lists the protocol keys whose values
		 * are asked for.
		 */
		@Serializable
		private data class GetTimerV1Para(
			val sn: String,
			val seq: Int,
			val factoryID: Int,
			val cmd:String,
			val field: List<String>
		)

		/**
		 * Sends a Cmd.Get request whose field list holds exactly one key, ProtocolKey.Timer.
		 * Unlike the other V1 builders it is not marked deprecated.
		 */
		@JvmStatic
		fun getTimerV1(
			sn:String, factoryID: FactoryID = FactoryID.WILINK, protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
			):CommandData{
			/**
			 * The same seq value goes into the JSON body and into the returned CommandData, so the
			 * caller holds the number the device sees.
			 */
			val seq = Util.randomSeq()
			val para = GetTimerV1Para(sn, seq, factoryID.raw, Cmd.Get.raw, listOf(ProtocolKey.Timer.raw))

			/**
			 * Property names of the data class become the JSON keys, so renaming a property
			 * changes what is sent.
			 */
			val cmdRaw = Json.encodeToString<GetTimerV1Para>(para)
			/**
			 * The protocol version and network type only affect this final encoding step; the JSON
			 * body is the same either way.
			 */
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}

		//region TimerV1
		@Deprecated("TimerV1 已弃用")
		@JvmStatic
		fun addTimerV1(
			sn: String,deviceTypeSet: DeviceTypeSet, applianceIndex: Int,action:Boolean,
			enable: Boolean, timestamp: Long,
			weekMaskFromUserTimezone: WeekMask,
			factoryID: FactoryID = FactoryID.WILINK,
			protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			val seq = Util.randomSeq()
			// A fresh TimerParaV1 is built for each call, so any field not set below keeps that
			// class's default.
			val timerParaV1 = TimerParaV1()
			// a new timer is sent with index 0
			timerParaV1.timerBasePara.timerIndex = 0
			timerParaV1.timerBasePara.posix = timestamp
			timerParaV1.timerBasePara.devType = deviceTypeSet
			timerParaV1.timerBasePara.enable = enable
			// The week mask is given in the user's timezone; setWeekMaskForUTC0 stores it in its
			// UTC form.
			timerParaV1.timerBasePara.setWeekMaskForUTC0(weekMaskFromUserTimezone)
			// The appliance index becomes a hex string and then a list of booleans used as the
			// relay mask; if that conversion yields null, rlyMask keeps its default.
			HexToolKit.hexStringToBoolList(HexToolKit.indexToHexString(applianceIndex))?.let {
				timerParaV1.rlyMask = it
			}
			// With action true the action mask copies the relay mask bit for bit; with action
			// false a single-element list holding false is sent, however many relays the mask
			// covers.
			timerParaV1.actionMask = if (action) timerParaV1.rlyMask else listOf(false)

			// The whole timer goes out as one string inside a one-element timer list.
			val para = AddOrModifyTimerV1Para(sn, seq, factoryID.raw,
				Cmd.AddTimer.raw, listOf(timerParaV1.toTimerParaV1String()))
			val cmdRaw = Json.encodeToString<AddOrModifyTimerV1Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)

		}
		/**
		 * Shared by addTimerV1 and modifyTimerV1; only the cmd value and the timer index inside
		 * the string differ.
		 */
		@Serializable
		data class AddOrModifyTimerV1Para(
			val sn:String,
			val seq:Int,
			val factoryID: Int,
			val cmd: String,
			val timer:List<String>
		)
		/**
		 * Same steps as addTimerV1, except that the caller's timerIndex is kept and
		 * Cmd.ModifyTimer is sent.
		 */
		@Deprecated("TimerV1 已弃用")
		@JvmStatic
		fun modifyTimerV1(
			sn: String,timerIndex:Int,deviceTypeSet: DeviceTypeSet,
			applianceIndex: Int,action:Boolean,enable: Boolean,
			timestamp: Long,
			weekMaskFromUserTimezone: WeekMask,
			factoryID: FactoryID = FactoryID.WILINK,
			protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			val seq = Util.randomSeq()
			val timerParaV1 = TimerParaV1()
			timerParaV1.timerBasePara.timerIndex = timerIndex
			timerParaV1.timerBasePara.posix = timestamp
			timerParaV1.timerBasePara.devType = deviceTypeSet
			timerParaV1.timerBasePara.enable = enable
			timerParaV1.timerBasePara.setWeekMaskForUTC0(weekMaskFromUserTimezone)
			HexToolKit.hexStringToBoolList(HexToolKit.indexToHexString(applianceIndex))?.let {
				timerParaV1.rlyMask = it
			}
			timerParaV1.actionMask = if (action) timerParaV1.rlyMask else listOf(false)

			val para = AddOrModifyTimerV1Para(sn, seq, factoryID.raw, Cmd.ModifyTimer.raw,
				listOf(timerParaV1.toTimerParaV1String()))
			val cmdRaw = Json.encodeToString<AddOrModifyTimerV1Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}

		/**
		 * A V1 timer is deleted by index alone, sent as a one-element list.
		 */
		@Deprecated("TimerV1 已弃用")
		@JvmStatic
		fun deleteTimerV1(
			sn: String,timerIndex:Int,factoryID: FactoryID = FactoryID.WILINK,
			protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			val seq = Util.randomSeq()
			val para = DelTimerV1Para(sn, seq, factoryID.raw, Cmd.DelTimer.raw,
				listOf(timerIndex))
			val cmdRaw = Json.encodeToString<DelTimerV1Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}
		/**
		 * Here timer holds integer indices, while the add and modify body holds timer strings
		 * under the same key.
		 */
		@Serializable
		data class DelTimerV1Para(
			val sn:String,
			val seq:Int,
			val factoryID:Int,
			val cmd:String,
			val timer:List<Int>
		)

		//endregion

		//region TimerV2
		@JvmStatic
		fun addTimerV2(
			sn: String,
			actionMaskList: List<Boolean>,
			triggerStatusList: List<Boolean>,
			triggerMaskList: List<Boolean>,
			enable: Boolean, timestamp: Long,
			weekMaskFromUserTimezone: WeekMask,
			factoryID: FactoryID = FactoryID.WILINK,
			protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			/**
			 * The V2 timer takes its action, trigger status and trigger mask lists straight from
			 * the caller, unchanged and with no length check.
			 */
			val timerParaV2 = TimerParaV2()
			// a new timer is sent with index 0
			timerParaV2.timerBasePara.timerIndex = 0
			timerParaV2.timerBasePara.enable = enable
			timerParaV2.timerBasePara.posix = timestamp
			timerParaV2.timerBasePara.setWeekMaskForUTC0(weekMaskFromUserTimezone)
			timerParaV2.userActionMask = actionMaskList
			timerParaV2.triggerStatus = triggerStatusList
			timerParaV2.triggerMask = triggerMaskList

			/**
			 * The seq is drawn after the timer is filled, unlike in the V1 builders; nothing
			 * between depends on it, so the order does not matter.
			 */
			val seq = Util.randomSeq()
			/**
			 * toParaList flattens the timer into a list of numbers, sent under timerPara.
			 */
			val para = AddOrModifyTimerV2Para(sn, seq, factoryID.raw, Cmd.AddTimer2.raw, timerParaV2.toParaList())

			val cmdRaw = Json.encodeToString<AddOrModifyTimerV2Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}

		/**
		 * Shared by addTimerV2 and modifyTimerV2; timerPara carries numbers, not the strings used
		 * in V1.
		 */
		@Serializable
		data class AddOrModifyTimerV2Para(
			val sn:String,
			val seq:Int,
			val factoryID: Int,
			val cmd:String,
			val timerPara:List<Long>
		)

		/**
		 * Same steps as addTimerV2, except that the caller's timerIndex is kept and
		 * Cmd.ModifyTimer2 is sent.
		 */
		@JvmStatic
		fun modifyTimerV2(
			sn: String,
			timerIndex:Int,
			actionMaskList: List<Boolean>,
			triggerStatusList: List<Boolean>,
			triggerMaskList: List<Boolean>,
			enable: Boolean, timestamp: Long,
			weekMaskFromUserTimezone: WeekMask,
			factoryID: FactoryID = FactoryID.WILINK,
			protocolVersion: ProtocolVersion = ProtocolVersion.V2,
			networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			val timerParaV2 = TimerParaV2()
			timerParaV2.timerBasePara.timerIndex = timerIndex
			timerParaV2.timerBasePara.enable = enable
			timerParaV2.timerBasePara.posix = timestamp
			timerParaV2.timerBasePara.setWeekMaskForUTC0(weekMaskFromUserTimezone)
			timerParaV2.userActionMask = actionMaskList
			timerParaV2.triggerStatus = triggerStatusList
			timerParaV2.triggerMask = triggerMaskList

			val seq = Util.randomSeq()
			val para = AddOrModifyTimerV2Para(sn, seq, factoryID.raw, Cmd.ModifyTimer2.raw, timerParaV2.toParaList())

			val cmdRaw = Json.encodeToString<AddOrModifyTimerV2Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}

		/**
		 * Deletes one V2 timer by index, sent as a one-element list with Cmd.DelTimer2.
		 */
		@JvmStatic
		fun delTimerV2(sn: String,
					   timerIndex:Int,
					   factoryID: FactoryID = FactoryID.WILINK,
					   protocolVersion: ProtocolVersion = ProtocolVersion.V2,
					   networkType: ENetworkType = ENetworkType.Cloud
		):CommandData{
			val seq = Util.randomSeq()
			val para = DelTimerV2Para(sn, seq, factoryID.raw, Cmd.DelTimer2.raw,
				listOf(timerIndex))

			val cmdRaw = Json.encodeToString<DelTimerV2Para>(para)
			val cmdString = Util.encode(cmdRaw, protocolVersion, networkType)

			return CommandData(seq,cmdString)
		}
		/**
		 * Uses the same timerPara key as the V2 add and modify body, but holds integer indices
		 * instead of timer numbers.
		 */
		@Serializable
		data class DelTimerV2Para(
			val sn:String,
			val seq:Int,
			val factoryID: Int,
			val cmd:String,
			val timerPara:List<Int>
		)

		//endregion
	}
}
