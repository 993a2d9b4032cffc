/*
 * Builds a fresh InputDevContent from one decoded JSON object and stores it on this
 * ProtocolContent only when it is not empty, so a message without input-device data leaves the old
 * value in place. Hex strings become boolean lists through HexToolKit, and the version string
 * becomes a FirmwareVersion. Trigger and user action parameters come from nested number arrays,
 * plus one entry built from the whole object when the command is one of the listed ack commands.
 * The command-dependent parts read baseContent, so it must be filled before this runs; if it is
 * null, only the keyed fields are parsed.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.ProtocolContent
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.TriggerPara
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.UserActionPara
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

fun ProtocolContent.parseInputDeviceContent(jsonObject: JsonObject){
    val inputDevContentNew = ProtocolContent.InputDevContent()
    // If a key is missing, the field keeps its default, and a null from hexStringToBoolList also
    // leaves it untouched; the other hex-string fields below work the same way.
    jsonObject[ProtocolKey.InputDeviceInstalled.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { hexString: String ->
        HexToolKit.hexStringToBoolList(hexString)?.let { list: List<Boolean> ->
            inputDevContentNew.inputDeviceInstalled = list
        }
    }
    jsonObject[ProtocolKey.Ver.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { verString: String ->
        inputDevContentNew.ver = FirmwareVersion().apply { initialFromString(verString) }
    }
    jsonObject[ProtocolKey.TriggerStatus.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { hexString: String ->
        HexToolKit.hexStringToBoolList(hexString)?.let { list: List<Boolean> ->
            inputDevContentNew.triggerStatus = list
        }
    }
    jsonObject[ProtocolKey.NoDisableTrigger.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { hexString: String ->
        HexToolKit.hexStringToBoolList(hexString)?.let { list: List<Boolean> ->
            inputDevContentNew.noDisableTrigger = list
        }
    }
    // Triggers come from two sources into one list: each inner array under the Trigger key becomes
    // one TriggerPara, in array order, and then the ack commands below append one more.
    val triggerParaList = mutableListOf<TriggerPara>()
    jsonObject[ProtocolKey.Trigger.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<List<List<Long>>>(jsonElement)
    }?.let { triggerParaRawListList: List<List<Long>> ->
        triggerParaRawListList.forEach {
            val para:TriggerPara = TriggerPara().apply { initialFromRawList(it) }
            triggerParaList.add(para)
        }
    }
    // For these acks, the trigger's fields sit at the top level of the message, so the whole
    // object is handed to initialFromRawJsonObject; a null baseContent or cmd falls through to
    // else.
    when(this.baseContent?.cmd){
        Cmd.SetTriggerActionAck,
        Cmd.SetTriggerDefaultActionAck,
        Cmd.SetTriggerDelayAck -> {
            val para = TriggerPara()
            para.initialFromRawJsonObject(jsonObject)
            triggerParaList.add(para)
        }

        else -> {}
    }
    // The list is only assigned when non-empty, so a message with no triggers does not make the
    // content count as filled; toList hands over a read-only copy.
    if (triggerParaList.isNotEmpty())  inputDevContentNew.triggerParaList = triggerParaList.toList()
    jsonObject[ProtocolKey.InputDeviceIndex.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<Int>(jsonElement)
    }?.let { it: Int ->
        inputDevContentNew.inputDeviceIndex = it
    }
    jsonObject[ProtocolKey.ActionInstalled.raw]?.let { jsonElement: JsonElement ->
        Json.Default.decodeFromJsonElement<String>(jsonElement)
    }?.let { hexString: String ->
        HexToolKit.hexStringToBoolList(hexString)?.let { list: List<Boolean> ->
            inputDevContentNew.actionInstalled = list
        }
    }
    val userActionParaListNew = mutableListOf<UserActionPara>()
    // The command decides how user actions are read: GetActionAck reads the UserAction array, and
    // AddActionAck builds one entry from the whole object; any other command ignores a UserAction
    // key even if it is present.
    when(this.baseContent?.cmd){
        Cmd.GetActionAck -> {
            jsonObject[ProtocolKey.UserAction.raw]?.let { jsonElement: JsonElement ->
                Json.Default.decodeFromJsonElement<List<List<Long>>>(jsonElement)
            }?.let { userActionParaRawListList: List<List<Long>> ->
                userActionParaRawListList.forEach {
                    val para:UserActionPara = UserActionPara().apply { initialFromRawList(it) }
                    userActionParaListNew.add(para)
                }
            }
        }
        Cmd.AddActionAck ->{
            val para = UserActionPara()
            para.initialFromRawJsonObject(jsonObject)
            userActionParaListNew.add(para)
        }
        else -> {}
    }
    if (userActionParaListNew.isNotEmpty()) inputDevContentNew.userActionParaList = userActionParaListNew.toList()
    // When nothing was parsed, the previous inputDevContent stays as it was instead of being
    // cleared.
    if (inputDevContentNew.isNotEmpty()) this.inputDevContent = inputDevContentNew
}
