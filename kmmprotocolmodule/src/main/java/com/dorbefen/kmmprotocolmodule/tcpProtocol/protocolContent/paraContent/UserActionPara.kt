/*
 * Fills a user action parameter record from either a raw list of Long values or a JSON object.
 * Both paths write the same mutable fields. The device type goes through
 * DeviceTypeUtil.findDeviceTypeString and then DeviceTypeSet.fromRaw. Relay action, relay mask and
 * parameter mask become Boolean lists, and each parameter value is wrapped in a ParaStructure. Any
 * field a call does not set keeps its current value.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

@Serializable
class UserActionPara {
    var actionIndex : Int = 0
    var devType = DeviceTypeSet.Unknown
    var rlyAction : List<Boolean>? = null
    var rlyMask: List<Boolean>? = null
    var paraList : List<ParaStructure>? = null
    var paraMask: List<Boolean>? = null

    fun initialFromRawList(userActionParaRawList: List<Long>)
    {
        // With fewer than five entries the call returns without changing anything.
        if (userActionParaRawList.size >= 5)
        {
            val paraMaskNum = userActionParaRawList[4]
            actionIndex = userActionParaRawList[0].toInt()
            // devType changes only when both lookups return non-null, so an unknown code leaves
            // the previous type in place.
            DeviceTypeUtil.findDeviceTypeString(userActionParaRawList[1].toInt())?.let {
                DeviceTypeSet.fromRaw(it)?.let {
                    devType = it
                }
            }
            rlyAction = HexToolKit.longToBoolList(userActionParaRawList[2].toULong())
            rlyMask = HexToolKit.longToBoolList(userActionParaRawList[3].toULong())
            paraMask = HexToolKit.longToBoolList(paraMaskNum.toULong())

            // Parameter values follow the five header entries
            val paraListNew = mutableListOf<ParaStructure>()
            // This is a signed check, so a zero mask or a value with the top bit set skips the
            // parameters; for example, [1, 2, 0, 0, 0, 7] gives an empty paraList, not null.
            if (paraMaskNum > 0L)
            {
                for (index in 5 until userActionParaRawList.size)
                {
                    paraListNew.add(ParaStructure(userActionParaRawList[index].toULong()))
                }
            }
            paraList = paraListNew.toList()
        }
    }

    fun initialFromRawJsonObject(jsonObject: JsonObject)
    {
        // Each key is optional, but a value of the wrong JSON type makes decodeFromJsonElement
        // throw.
        jsonObject[ProtocolKey.ActionIndex.raw]?.let {
            Json.decodeFromJsonElement<Int>(it)
        }?.let {
            actionIndex = it
        }

        jsonObject[ProtocolKey.DevType.raw]?.let {
            Json.decodeFromJsonElement<Int>(it)
        }?.let {
            DeviceTypeUtil.findDeviceTypeString(it)?.let {
                DeviceTypeSet.fromRaw(it)?.let {
                    devType = it
                }
            }
        }

        // Here the relay bits arrive as a hex string, whereas the raw path takes them as a Long.
        jsonObject[ProtocolKey.RlyAction.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            HexToolKit.hexStringToBoolList(it)
        }?.let {
            rlyAction = it
        }

        jsonObject[ProtocolKey.RlyMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            HexToolKit.hexStringToBoolList(it)
        }?.let {
            rlyMask = it
        }

        // Unlike the raw path, the parameters are kept whatever ParaMask holds.
        jsonObject[ProtocolKey.Para.raw]?.let {
            Json.decodeFromJsonElement<List<Long>>(it)
        }?.let { paraRawList->
            val paraListNew = mutableListOf<ParaStructure>()
            paraRawList.forEach{
                paraListNew.add(ParaStructure(it.toULong()))
            }
            paraList = paraListNew.toList()
        }

        jsonObject[ProtocolKey.ParaMask.raw]?.let {
            Json.decodeFromJsonElement<String>(it)
        }?.let {
            HexToolKit.hexStringToBoolList(it)
        }?.let {
            paraMask = it
        }
    }
}
