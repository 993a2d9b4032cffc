/*
 * Converts a decoded user-action parameter block into a list of per-appliance results. The relay
 * mask, relay actions, parameter mask and packed parameter list are walked together by appliance
 * index, and an entry is made for each index whose relay or parameter bit is set. Missing lists
 * count as empty. For RGB and RGBW lamp types, colors come from the first parameter values, and
 * one entry ends the walk.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.UserActionPara
import kotlinx.serialization.Serializable

@Serializable
class UserAction {
    var actionIndex = 0
    var devType = DeviceTypeSet.Unknown
    /**
     * Stays null unless both masks are non-empty; otherwise entries appear in rising appliance
     * index order.
     */
    var applianceParaList: List<UserActionAppliancePara>? = null

    constructor(userActionPara: UserActionPara) {
        actionIndex = userActionPara.actionIndex
        devType = userActionPara.devType

        val rlyMask = userActionPara.rlyMask ?: listOf()
        val rlyAction = userActionPara.rlyAction ?: listOf()
        val paraMask = userActionPara.paraMask ?: listOf()
        val paraList = userActionPara.paraList ?: listOf()

        if (rlyMask.isNotEmpty() && paraMask.isNotEmpty()) {
            // Parameters are packed, so this cursor moves apart from i. Example: rlyMask
            // [true,false,true], paraMask [false,true,true], paraList [a,b] gives index 0 with its
            // action and a zero para, index 1 with a, and index 2 with its action and b.
            var paraListReadIndex = 0
            val applianceParaListNew: ArrayList<UserActionAppliancePara> = ArrayList()
            // Only indices within rlyMask are visited, so paraMask bits past its length are never
            // read.
            for (i in rlyMask.indices) {
                if (rlyMask[i] || (i < paraMask.size && paraMask[i])) {
                    val applianceItem = UserActionAppliancePara()
                    applianceItem.applianceIndex = i

                    if (rlyMask[i]) {
                        // A set relay bit with no matching action value falls back to off.
                        applianceItem.action = if (i < rlyAction.size) rlyAction[i] else false
                    }

                    if (i < paraMask.size && paraMask[i]) {
                        if (paraMask[i] && (DeviceTypeClassify.isRGBLampDevice(devType) || DeviceTypeClassify.isRGBWLampDevice(
                                devType
                            ))
                        ) {
                            // RGB灯：颜色依次取自paraList前4(5)项，不按每个颜色对应一个paraMask
                            if (paraList.count() >= 4) {
                                applianceItem.para.setColor(
                                    ParaStructure.RgbwType.Red,
                                    paraList[0].rawValue.toInt()
                                )
                                applianceItem.para.setColor(
                                    ParaStructure.RgbwType.Green,
                                    paraList[1].rawValue.toInt()
                                )
                                applianceItem.para.setColor(
                                    ParaStructure.RgbwType.Blue,
                                    paraList[2].rawValue.toInt()
                                )
                                applianceItem.para.setColor(
                                    ParaStructure.RgbwType.Bright,
                                    paraList[3].rawValue.toInt()
                                )
                                if (paraList.count() >= 5)
                                    applianceItem.para.setColor(
                                        ParaStructure.RgbwType.W,
                                        paraList[4].rawValue.toInt()
                                    )
                            }
                            // The entry is added here and the loop exits, so an RGB lamp gives at
                            // most one entry and skips the add below.
                            applianceParaListNew.add(applianceItem)
                            break
                        } else {
                            // A short list yields zero, but the cursor still advances.
                            applianceItem.para =
                                if (paraListReadIndex < paraList.size) ParaStructure(paraList[paraListReadIndex].rawValue) else ParaStructure(0u)
                            paraListReadIndex += 1
                        }
                    } else {
                        // An appliance with only its relay bit set gets a zero parameter.
                        applianceItem.para = ParaStructure(0u)
                    }

                    applianceParaListNew.add(applianceItem)
                }
            }

            applianceParaList = applianceParaListNew.toList()
        }
    }
}
