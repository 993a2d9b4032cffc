/*
 * Builds the command strings the SDK sends to a gateway, grouped into nested classes by purpose:
 * gateway, info query, control, configuration, linkage, timer, and device add/delete. Every public
 * function is a @JvmStatic companion function, so it can be called statically from Kotlin and
 * Java. Most functions take the gateway sn and appliance fields and pass them to one of the
 * protocol creator objects, which build the actual string. Many control and configuration
 * functions first check the device type with DeviceTypeClassify and return null when the type does
 * not fit, so callers must treat null as "no command for this appliance". No state is kept between
 * calls. The only clock-dependent work is in TimerCmd, where a one-shot timer whose time has
 * already passed is moved forward before it is encoded.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeClassify
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.OnOffStatus
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.ParaStructure
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.WeekMask
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.AdditionsAndDeletionsCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.ConfigCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.ControlCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.GatewayCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.GetInfoCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.LinkageCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.TimerCmdCreator
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator.Util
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

/**
 * Has no fields or instance members of its own; it only groups the nested command classes, whose
 * functions are all reached through their companions.
 */
class Command {

    //gateway操作相关的指令
    class GatewayCmd {
        companion object {
            @JvmStatic
            //获取网关固件版本号
            fun getGatewayFirmwareVersionCmd(sn: String) : String{
                // Passes the sn straight to GatewayCmdCreator without any validation here.
                return GatewayCmdCreator.getGatewayFirmwareVersion(sn)
            }
            @JvmStatic
            //开始网关OTA升级
            /*
            * //todo:需要补充指令
            * */
            fun startGatewayFirmwareUpgrade() : String{
                return ""
            }
        }
    }

    /**
     * Query commands do no device-type check, so any DeviceTypeSet and index reach
     * GetInfoCmdCreator unchanged.
     */
    class GetInfoCmd {
        companion object {
            @JvmStatic
            //获取全量更新的指令
            fun getAllInfoCmd(sn:String) : String{
                return GetInfoCmdCreator.getAllInfo(sn)
            }

            @JvmStatic
            //获取某个设备状态的指令
            fun getApplianceStatusCmd(sn : String, deviceTypeSet : DeviceTypeSet, applianceIndex : Int) : String{
                return GetInfoCmdCreator.getApplianceStatus(sn, deviceTypeSet, applianceIndex)
            }
        }
    }

    //控制相关的指令
    class ControlCmd {

        /**
         * Turned into a Boolean (On -> true, Off -> false) before any creator is called; the
         * creators only take that Boolean.
         */
        enum class ControlAction {
            On, Off
        }

        companion object {
            //2、控制单个开关设备
            //逻辑：判断当前的设备类型是不是可以简单控制开关的设备，如果是，直接发送控制指令
            @JvmStatic
            fun controlApplianceCmd(controllableApplianceInfo: ControllableApplianceInfo, controlAction: ControlAction) : String?{
                val on = when (controlAction) {
                    ControlAction.On -> true
                    ControlAction.Off -> false
                }
                // Only types that DeviceTypeClassify marks as controllable get a command. Any
                // other type returns null, not an empty string, so the caller must check for null
                // before sending.
                if(DeviceTypeClassify.isControllableDevice(controllableApplianceInfo.devType)){
                    return ControlCmdCreator.controlApplianceOnOff(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, on)
                }else{
                    return null
                }
            }

            /**
             * Splits a mixed list into one batch command per (sn, devType) pair, so each command
             * covers several appliance indices of one type on one gateway. For example, A(sn1, t1,
             * 0), B(sn1, t1, 2) and C(sn2, t1, 1) give two commands: sn1/t1 with indices [0, 2]
             * and sn2/t1 with [1]. Types that are not controllable are dropped silently, so the
             * result may be empty or shorter than the number of groups. Commands follow the
             * first-seen order of each sn and then each type.
             */
            @JvmStatic
            //3、控制一组可开关同类设备
            //逻辑：将控制信息做拆分，发送控制指令
            fun controlApplianceGroupCmd(controllableApplianceInfoList : List<ControllableApplianceInfo>, controlAction : ControlAction) : List<String>{
                val cmdStringList = ArrayList<String>()
                val on = when (controlAction) {
                    ControlAction.On -> true
                    ControlAction.Off -> false
                }
                //1、先获得不同的SN集合
                var snSet = mutableSetOf<String>()
                // mutableSetOf is insertion-ordered, so the first appearance of each sn in the
                // input fixes the order of the returned commands.
                for (controllableApplianceInfo in controllableApplianceInfoList){
                    snSet.add(controllableApplianceInfo.sn)
                }
                //不同的SN用作分类用
                val controllableApplianceInfoListTemp1 = controllableApplianceInfoList.toMutableList()
                // Removing the matched items from temp1 only shortens later scans. Every item with
                // this sn has already been collected at that point, so the grouping would be the
                // same without it.
                for (sn in snSet){
                    //遍历snSet，获得同SN的可被控制设备列表，并在temp1中将这些设备去掉
                    val controllableApplianceInfoListForOneSN = ArrayList<ControllableApplianceInfo>()
                    for (controllableApplianceInfo in controllableApplianceInfoListTemp1){
                        if(controllableApplianceInfo.sn == sn){
                            controllableApplianceInfoListForOneSN.add(controllableApplianceInfo)
                        }
                    }
                    controllableApplianceInfoListTemp1.removeAll(controllableApplianceInfoListForOneSN)
                    //2、在同一个sn的可被控制设备列表中，按照其devType去拆分
                    val deviceTypeGroupSet = mutableSetOf<DeviceTypeSet>()
                    for (controllableApplianceInfo in controllableApplianceInfoListForOneSN){
                        deviceTypeGroupSet.add(controllableApplianceInfo.devType)
                    }
                    //在上面所有同SN的情况下，对其按照devType分组，并且同时判断该DeviceTypeSet集合是否为开关型设备
                    for (deviceTypeSet in deviceTypeGroupSet){
                        //获得每个DeviceTypeSet的list，并在同SN列表中将其去除
                        val controllableApplianceInfoListForOneDeviceType = ArrayList<ControllableApplianceInfo>()
                        for (controllableApplianceInfo in controllableApplianceInfoListForOneSN){
                            // Controllability depends only on devType, so for one type either
                            // every item passes or none does. If none pass, the list is empty and
                            // the type is skipped by the continue below, so no command with an
                            // empty index list is ever built.
                            if(deviceTypeSet == controllableApplianceInfo.devType && DeviceTypeClassify.isControllableDevice(controllableApplianceInfo.devType)){
                                controllableApplianceInfoListForOneDeviceType.add(controllableApplianceInfo)
                            }
                        }
                        if(controllableApplianceInfoListForOneDeviceType.size > 0){
                            controllableApplianceInfoListForOneSN.removeAll(controllableApplianceInfoListForOneDeviceType)
                        }else{
                            continue
                        }
                        //找到第一个元素
                        val firstObject = controllableApplianceInfoListForOneDeviceType[0]
                        //获得所有这些可控设备的索引集合
                        val applianceIndexSet = mutableSetOf<Int>()
                        for (controllableApplianceInfo in controllableApplianceInfoListForOneDeviceType){
                            applianceIndexSet.add(controllableApplianceInfo.applianceIndex)
                        }
                        //执行批量控制命令
                        val cmdString = ControlCmdCreator.controlApplianceGroupOnOff(firstObject.sn, firstObject.devType, applianceIndexSet.toList(), on)
                        cmdStringList.add(cmdString)
                    }
                }
                return cmdStringList
            }

            /**
             * Chooses the creator by device type in a fixed order: dimmer, then colour-temperature
             * lamp, then RGB or RGBW. The first match wins. Each branch reads different fields of
             * para: a dimmer uses rawValue as its brightness, a colour-temperature lamp uses
             * temperatureLampBright and temperatureLampTemp, and RGB/RGBW lamps receive the whole
             * ParaStructure. Every other type returns null.
             */
            @JvmStatic
            //4、调整色温型灯、单色型或彩色型灯的亮度或色彩
            //因为不知道发送过来的是啥设备，所以需要做判断
            fun adjustableLightControlCmd(controllableApplianceInfo: ControllableApplianceInfo, para: ParaStructure) : String?{
                if(DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)){
                    //简单可调光设备
                    return ControlCmdCreator.brightAdjust(controllableApplianceInfo.sn,
                        controllableApplianceInfo.devType,
                        controllableApplianceInfo.applianceIndex,
                        para.rawValue.toInt())
                }else if(DeviceTypeClassify.isTemperatureLampDevice(controllableApplianceInfo.devType)){
                    //色温灯设备
                    return ControlCmdCreator.temperatureParaAdjust(controllableApplianceInfo.sn,
                        controllableApplianceInfo.devType,
                        controllableApplianceInfo.applianceIndex,
                        para.temperatureLampBright.toInt(),
                        para.temperatureLampTemp.toInt())
                }else if(DeviceTypeClassify.isRGBLampDevice(controllableApplianceInfo.devType) || DeviceTypeClassify.isRGBWLampDevice(controllableApplianceInfo.devType)){
                    //RGB灯设备，RGBW灯设备
                    return ControlCmdCreator.rgbwParaAdjust(controllableApplianceInfo.sn,
                        controllableApplianceInfo.devType,
                        controllableApplianceInfo.applianceIndex,
                        para)
                }else{
                    return null
                }
            }

            @JvmStatic
            //5、IR设备操作控制
            fun irControlCmd(controllableApplianceInfo: ControllableApplianceInfo, irCmd : ParaStructure.IrCmd, irIndex : Int) : String?{
                // Only IR-classified types get a command. irCmd and irIndex are passed on as
                // given, with no range check here.
                if(DeviceTypeClassify.isIRDevice(controllableApplianceInfo.devType)){
                    return ControlCmdCreator.irControl(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, irCmd, irIndex)
                }else{
                    return null
                }
            }

            @JvmStatic
            //6、窗帘控制
            fun curtainControlCmd(controllableApplianceInfo: ControllableApplianceInfo, curtainAction : ParaStructure.CurtainAction) : String?{
                // Accepts only types classified as curtains without location. Position-based
                // curtains are handled by curtainWithLocationControlCmd below, which checks the
                // other classification.
                if(DeviceTypeClassify.isCurtainWithoutLocationDevice(controllableApplianceInfo.devType)){
                    return ControlCmdCreator.curtainControl(controllableApplianceInfo.sn,
                        controllableApplianceInfo.devType,
                        controllableApplianceInfo.applianceIndex,
                        curtainAction)
                }else{
                    return null
                }
            }

            @JvmStatic
            //7、带位置的窗帘控制
            fun curtainWithLocationControlCmd(controllableApplianceInfo: ControllableApplianceInfo, curtainLocationPercentage : Int) : String?{
                // The percentage is converted with toULong and wrapped as the raw value of a
                // ParaStructure, which is the form curtainWithLocationControl takes.
                if(DeviceTypeClassify.isCurtainWithLocationDevice(controllableApplianceInfo.devType)){
                    return ControlCmdCreator.curtainWithLocationControl(controllableApplianceInfo.sn,
                        controllableApplianceInfo.devType,
                        controllableApplianceInfo.applianceIndex,
                        ParaStructure(curtainLocationPercentage.toULong()))
                }else{
                    return null
                }
            }

            @JvmStatic
            //激活DetectableAppliance指令（RF433遥控类激活）
            fun activateDetectableApplianceCmd(detectableApplianceInfo: DetectableApplianceInfo) : String?{
                // DetectableApplianceInfo has a nullable devType and applianceIndex. Both must be
                // present, and the type must be an input-detect device, or null is returned. Only
                // sn and the index reach activateTrigger; the type is used just for the check.
                val devType = detectableApplianceInfo.devType
                val applianceIndex = detectableApplianceInfo.applianceIndex
                if(devType == null || applianceIndex == null){
                    return null
                }
                if(DeviceTypeClassify.isInputDetectDevice(devType)){
                    return ControlCmdCreator.activateTrigger(detectableApplianceInfo.sn, applianceIndex)
                }else{
                    return null
                }
            }
        }
    }

    /**
     * Configuration commands. modifyApplianceOnOffStatus does no type check and always returns a
     * string. The other functions return null when the device type does not match.
     */
    class ConfigureCmd {
        companion object {
            @JvmStatic
            //功能1.1:设置单个appliance的Enable状态
            fun modifyApplianceOnOffStatus(controllableApplianceInfo: ControllableApplianceInfo, onOffStatus: OnOffStatus) : String{
                return ConfigCmdCreator.modifyApplianceOnOffStatus(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, onOffStatus)
            }

            @JvmStatic
            //功能3.1:设置可调光+色温设备亮度调节的最小百分比或最小的色温值
            fun modifyMinimumBrightPercent(controllableApplianceInfo: ControllableApplianceInfo, minBrightPercent : Int) : String?{
                // Only dimmer types qualify. A type that is only a colour-temperature lamp gets
                // null here and in modifyTurnOnBrightPercent.
                if(DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)){
                    return ConfigCmdCreator.setMinBrightPercent(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, minBrightPercent)
                }
                return null
            }

            @JvmStatic
            //功能3.2:设置可调光+色温设备开灯时的亮度百分比
            fun modifyTurnOnBrightPercent(controllableApplianceInfo: ControllableApplianceInfo, turnOnBrightPercent : Int) : String?{
                if(DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType)){
                    return ConfigCmdCreator.setTurnOnBrightPercent(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, turnOnBrightPercent)
                }
                return null
            }

            @JvmStatic
            //功能3.3.1: 设置可调光+色温设备开灯关灯渐变时间
            fun modifyOnOffBrightAdjustSpeed(controllableApplianceInfo: ControllableApplianceInfo, adjustSpeed : Int) : String?{
                // Accepts dimmers or colour-temperature lamps. This is wider than the two setters
                // above, which accept dimmers only.
                if(DeviceTypeClassify.isDimmerDevice(controllableApplianceInfo.devType) || DeviceTypeClassify.isTemperatureLampDevice(controllableApplianceInfo.devType)){
                    return ConfigCmdCreator.setOnOffBrightAdjustSpeed(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, adjustSpeed)
                }
                return null
            }

            @JvmStatic
            //功能3.4：设置RGB设备开灯色彩为自定义色彩
            fun modifyRGBDeviceTurnOnPara(controllableApplianceInfo: ControllableApplianceInfo, para : ParaStructure) : String?{
                // RGB and RGBW lamps both qualify; para is passed whole to setRGBWTurnOnColor.
                if(DeviceTypeClassify.isRGBLampDevice(controllableApplianceInfo.devType) || DeviceTypeClassify.isRGBWLampDevice(controllableApplianceInfo.devType)){
                    return ConfigCmdCreator.setRGBWTurnOnColor(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, para)
                }
                return null
            }
        }
    }

    /**
     * Linkage commands. addUserActionListCmd builds user-action commands for a detectable
     * appliance's gateway. bindUserActionListAndDetectableApplianceStatusListCmd builds one
     * command that ties chosen action indices to trigger states.
     */
    class LinkageCmd {
        //UserActionInfoNew是指针对某一个设备类型的控制指令
        data class UserActionInfoNew (
            val devTypeSet : DeviceTypeSet,
            val applianceIndex : Int,
            val action : Boolean,
            val para : ParaStructure
        )

        //AddUserActionListCmdReturnType是其中一个代表其中一个命令
        data class AddUserActionListCmdReturnType (
            val seq : Long,
            val cmd : String
        )

        companion object {
            /**
             * Groups the actions by devTypeSet in first-seen order and emits commands per group.
             * Input-detect types are skipped, RGB/RGBW types get one command per action, and every
             * other type gets one combined command for the whole group. Each result pairs the cmd
             * with the seq returned by LinkageCmdCreator.addAction. Every command uses the
             * detectable appliance's sn; its type and index are not used.
             */
            @JvmStatic
            //将单个分体设备的多个UserActionInfoNew发送到指定的分体设备上
            fun addUserActionListCmd(detectableApplianceInfo : DetectableApplianceInfo, bindApplianceInfoList : List<UserActionInfoNew>) : List<AddUserActionListCmdReturnType>{
                val bindUserActionListCmdReturnTypeList = ArrayList<AddUserActionListCmdReturnType>()
                //其中条件1：只有一个detectableApplianceInfo
                //其中条件2：多个ApplianceInfo
                //里面ApplianceInfo的devTypeSet分类Set
                val bindApplianceInfoClassifyList = ArrayList<List<UserActionInfoNew>>()
                // Working copy. Items are removed once their type has been grouped, so later
                // passes scan fewer items.
                val bindApplianceInfoListRaw = bindApplianceInfoList.toMutableList()
                var deviceTypeSet = mutableSetOf<DeviceTypeSet>()
                for(bindApplianceInfo in bindApplianceInfoList){
                    deviceTypeSet.add(bindApplianceInfo.devTypeSet)
                }
                for(deviceTypeSetValid in deviceTypeSet){
                    val bindApplianceInfoForOneDeviceTypeList = ArrayList<UserActionInfoNew>()
                    for(bindApplianceInfo in bindApplianceInfoListRaw){
                        if(bindApplianceInfo.devTypeSet == deviceTypeSetValid){
                            bindApplianceInfoForOneDeviceTypeList.add(bindApplianceInfo)
                        }
                    }
                    bindApplianceInfoClassifyList.add(bindApplianceInfoForOneDeviceTypeList)
                    // removeAll matches by data-class equality. Equal items always share a
                    // devTypeSet, so this never removes items that belong to a later group.
                    bindApplianceInfoListRaw.removeAll(bindApplianceInfoForOneDeviceTypeList)
                }
                //然后用bindApplianceInfoClassifyList来做处理
                for(bindApplianceInfoListForOneDevice in bindApplianceInfoClassifyList){
                    // Each group was built from a type seen in the input, so it holds at least one
                    // item and [0] cannot fail.
                    val firstObject = bindApplianceInfoListForOneDevice[0]
                    val deviceType = firstObject.devTypeSet
                    // Built once per group and invoked as a function below. Its result decides
                    // whether the para mask equals the appliance mask or covers only the OnOff
                    // items.
                    val isDeviceWithParaCheck  =  CommandDeviceWithParaCheck(deviceType)
                    if(DeviceTypeClassify.isInputDetectDevice(deviceType)){
                        //触发类直接不支持
                        continue
                    } else if(DeviceTypeClassify.isRGBLampDevice(deviceType) || DeviceTypeClassify.isRGBWLampDevice(deviceType)){
                        //RGB、RGBW设备每个appliance单独生成一条指令
                        for(bindApplianceInfo in bindApplianceInfoListForOneDevice){
                            // The single appliance index becomes a Boolean list. That list serves
                            // as both the appliance mask and the para mask of this one-appliance
                            // command.
                            val applianceMaskList = HexToolKit.indexToBoolList(bindApplianceInfo.applianceIndex)
                            val isTurnOn = bindApplianceInfo.action
                            // When the action is off, the action list is a single false instead of
                            // the mask.
                            val applianceActionList =  if(isTurnOn){applianceMaskList}else{listOf(false)}
                            // Colour values are passed in the fixed order red, green, blue,
                            // bright. W is appended only for RGBW, so RGB commands carry four
                            // values and RGBW commands carry five.
                            val paraRawValueList = mutableListOf<ULong>(bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Red),
                                bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Green),
                                bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Blue),
                                bindApplianceInfo.para.getColor(ParaStructure.RgbwType.Bright))
                            if(DeviceTypeClassify.isRGBWLampDevice(deviceType)){
                                paraRawValueList.add(bindApplianceInfo.para.getColor(ParaStructure.RgbwType.W))
                            }
                            val returnType = LinkageCmdCreator.addAction(detectableApplianceInfo.sn, deviceType, applianceActionList, applianceMaskList, paraRawValueList, applianceMaskList)
                            val bindUserActionListCmdReturnType = AddUserActionListCmdReturnType(returnType.seq, returnType.cmd)
                            bindUserActionListCmdReturnTypeList.add(bindUserActionListCmdReturnType)
                        }
                    } else {
                        val paraRawValueList = ArrayList<ULong>()
                        val indexList = ArrayList<Int>()
                        val actionIndexList = ArrayList<Int>()
                        //判断isDeviceWithParaCheck的情况下，所有的Mask都是一样的。不需要特意区分了
                        val paraMaskIndexList = ArrayList<Int>()
                        //对于bindApplianceInfoListForOneDevice要先排序
                        val applianceInfoListSorted = bindApplianceInfoListForOneDevice.sortedWith(CommandUserActionIndexComparator())
                        for (userActionInfoNew in applianceInfoListSorted){
                            indexList.add(userActionInfoNew.applianceIndex)
                            // indexList gets every item, while actionIndexList gets only those
                            // with action true. For example, (index 1, true) and (index 3, false)
                            // give indices [1, 3] and action indices [1].
                            if(userActionInfoNew.action){
                                actionIndexList.add(userActionInfoNew.applianceIndex)
                            }
                            // A raw value is added for every item, including those whose action is
                            // false, so this list always has as many entries as indexList.
                            paraRawValueList.add(userActionInfoNew.para.rawValue)
                            //这里由于paraMask不完全一致，对于不是isDeviceWithParaCheck的情况，只有para为OnOff的才加入paraMask
                            if(!isDeviceWithParaCheck() && userActionInfoNew.para.rawValue == ParaStructure.ParaAction.OnOff.raw.toULong()){
                                paraMaskIndexList.add(userActionInfoNew.applianceIndex)
                            }
                        }
                        val applianceActionList = HexToolKit.indexListToBoolList(actionIndexList)
                        val applianceMaskList = HexToolKit.indexListToBoolList(indexList)
                        val paraMaskList = if (isDeviceWithParaCheck()){
                            applianceMaskList
                        } else {
                            HexToolKit.indexListToBoolList(paraMaskIndexList)
                        }
                        // One command covers the whole type group, with action, appliance mask,
                        // values and para mask built above.
                        val returnType = LinkageCmdCreator.addAction(detectableApplianceInfo.sn, deviceType, applianceActionList, applianceMaskList, paraRawValueList, paraMaskList)
                        val bindUserActionListCmdReturnType = AddUserActionListCmdReturnType(returnType.seq, returnType.cmd)
                        bindUserActionListCmdReturnTypeList.add(bindUserActionListCmdReturnType)
                    }
                }
                return bindUserActionListCmdReturnTypeList
            }

            /**
             * Turns the user-action indices into one mask, and the trigger statuses into two
             * lists. triggerMask gets every listed trigger index; triggerStatus gets only those
             * whose status is true. For example, statuses (0, true) and (2, false) give mask
             * indices [0, 2] and status indices [0]. Returns null when the detectable appliance
             * has no index.
             */
            @JvmStatic
            fun bindUserActionListAndDetectableApplianceStatusListCmd(detectableApplianceInfo: DetectableApplianceInfo,
                                                                      userActionIndexList: List<Int>,
                                                                      detectableApplianceStatusList: List<DetectableApplianceStatus>) : String?{
                //1、获得userActionIndexList地布尔值
                val userActionMaskList = HexToolKit.indexListToBoolList(userActionIndexList)
                //2、获得detectable Status的布尔值
                val triggerIndexList = ArrayList<Int>()
                val triggerStatusIndexList = ArrayList<Int>()
                for (detectableApplianceStatus in detectableApplianceStatusList){
                    triggerIndexList.add(detectableApplianceStatus.applianceIndex)
                    if(detectableApplianceStatus.status){
                        triggerStatusIndexList.add(detectableApplianceStatus.applianceIndex)
                    }
                }
                val triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
                val triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)
                val applianceIndex = detectableApplianceInfo.applianceIndex
                return if(applianceIndex != null){
                    LinkageCmdCreator.setTriggerAction(detectableApplianceInfo.sn,
                        applianceIndex,
                        userActionMaskList,
                        triggerStatusList,
                        triggerMaskList)
                }else{
                    null
                }
            }
        }
    }

    /**
     * Timer commands. V1 targets one controllable appliance, while V2 combines user-action indices
     * with trigger statuses. A one-shot timer (empty WeekMask) goes through
     * calculateNextValidTimestamp in modifyTimerV1Cmd, addTimerV2Cmd and modifyTimerV2Cmd.
     * addTimerV1Cmd passes its timestamp unchanged.
     */
    class TimerCmd {
        companion object {
            /*
            * ------------- Support Function ---------------------------------
            * */
            private fun calculateNextValidTimestamp(timestamp: Long) : Long{
                // Takes and returns Unix seconds and uses the system default time zone. If the
                // timer's local date-time is not earlier than now, the timestamp is returned
                // unchanged. Otherwise the timer's hour and minute are kept, seconds are zeroed,
                // and the date becomes today or tomorrow.
                val userTimezone = TimeZone.currentSystemDefault()
                // The input is in seconds, so it is scaled to milliseconds here; the result is
                // divided back to seconds at the end.
                val timerDate = Instant.fromEpochMilliseconds(timestamp * 1000)
                val timerDateTime = timerDate.toLocalDateTime(userTimezone)
                val currDateTime = Clock.System.now().toLocalDateTime(userTimezone)
                var timestampNew = 0L
                // Strictly later only: a timer equal to now, down to the nanosecond, is returned
                // as is.
                if(currDateTime.compareTo(timerDateTime) > 0){
                    //move to the next day to satisfy the requirement
                    var now = Clock.System.now()
                    // The date moves to tomorrow when today's chance has passed: now's hour is
                    // later, or the hour is the same and now's minute is at or past the timer's
                    // minute. For example, at 10:30 a past timer set for 09:15 becomes tomorrow at
                    // 09:15:00. A past timer set for 14:00 becomes today at 14:00:00. A past timer
                    // set for 10:45 becomes today at 10:45:00.
                    if(currDateTime.hour > timerDateTime.hour){
                        now = now.plus(1, DateTimeUnit.DAY, userTimezone)
                    } else if(currDateTime.hour == timerDateTime.hour && currDateTime.minute >= timerDateTime.minute){
                        now = now.plus(1, DateTimeUnit.DAY, userTimezone)
                    }
                    var nowDateTime = now.toLocalDateTime(userTimezone)
                    // The date comes from now (possibly advanced by one day) and the time of day
                    // from the timer. Seconds and nanoseconds are set to zero.
                    val newDateTime = LocalDateTime(nowDateTime.year, nowDateTime.month, nowDateTime.dayOfMonth, timerDateTime.hour, timerDateTime.minute, 0, 0)
                    // Integer division truncates the milliseconds to whole seconds.
                    timestampNew = newDateTime.toInstant(userTimezone).toEpochMilliseconds() / (1000)
                }else{
                    timestampNew = timestamp
                }
                return timestampNew
            }



            /*
            * ---------------TimerV1(已弃用)--------------------------------------------
            * */
            @Deprecated("TimerV1 已弃用")
            @JvmStatic
            //功能1：获取Timer_v1命令
            fun getTimerV1Cmd(sn: String) : String{
                // Query command for the V1 timer list of the gateway.
                return TimerCmdCreator.getTimerV1(sn)
            }

            /**
             * The creator takes action before enable and the timestamp after both, so the argument
             * order differs from this signature. The timestamp is passed unchanged, with no
             * one-shot adjustment.
             */
            @Deprecated("TimerV1 已弃用")
            @JvmStatic
            //功能2.1：添加timer_v1命令
            //timestamp的本身是Unix time, in seconds
            fun addTimerV1Cmd(controllableApplianceInfo: ControllableApplianceInfo, timestamp : Long, enable: Boolean, action: Boolean, weekMaskFromUserTimezone: WeekMask) : String{
                return TimerCmdCreator.addTimerV1(controllableApplianceInfo.sn, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, action, enable, timestamp, weekMaskFromUserTimezone)
            }

            /**
             * An empty WeekMask marks a one-shot timer, whose time is rolled forward if already
             * past. A repeating timer keeps the given timestamp.
             */
            @Deprecated("TimerV1 已弃用")
            @JvmStatic
            //功能2.2：修改timer_v1命令
            //timestamp在本地时区已经转为User的Timezone
            fun modifyTimerV1Cmd(timerIndex : Int, controllableApplianceInfo: ControllableApplianceInfo, timestamp : Long, enable: Boolean, action: Boolean, weekMaskFromUserTimezone: WeekMask) : String{
                //判断定时器是否正常，如果正常，修改，并添加到定时器列表中
                val timestampNew : Long = if(weekMaskFromUserTimezone.isEmpty()){
                    //单次定时器
                    //比较User Timezone的Timestamp和User Timezone下当前的Timestamp
                    calculateNextValidTimestamp(timestamp)
                }else{
                    //周期性定时器
                    timestamp
                }
                return TimerCmdCreator.modifyTimerV1(controllableApplianceInfo.sn, timerIndex, controllableApplianceInfo.devType, controllableApplianceInfo.applianceIndex, action, enable, timestampNew, weekMaskFromUserTimezone)
            }

            @Deprecated("TimerV1 已弃用")
            @JvmStatic
            //功能2.3：删除定时器命令
            fun deleteTimerV1Cmd(sn: String, timerIndex: Int) : String{
                // Identified only by sn and timerIndex; no appliance data is needed.
                return TimerCmdCreator.deleteTimerV1(sn, timerIndex)
            }

            /*
            * --------------TimerV2------------------------------
            * */
            @JvmStatic
            //功能3.1：添加timer_v2命令
            //timestamp在本地时区已经转为User的Timezone
            fun addTimerV2Cmd(sn: String,
                              userActionIndexList: List<Int>,
                              detectableApplianceStatusList: List<DetectableApplianceStatus>,
                              timestamp : Long,//以秒为单位
                              enable : Boolean,
                              weekMaskFromUserTimezone: WeekMask) : String{
                //1、获得userActionIndexList地布尔值
                val userActionMaskList = HexToolKit.indexListToBoolList(userActionIndexList)
                //2、获得detectable Status的布尔值
                val triggerIndexList = ArrayList<Int>()
                // Same trigger-list building as
                // bindUserActionListAndDetectableApplianceStatusListCmd: every status index goes
                // into the mask list, and only those with status true go into the status list.
                val triggerStatusIndexList = ArrayList<Int>()
                for (detectableApplianceStatus in detectableApplianceStatusList){
                    triggerIndexList.add(detectableApplianceStatus.applianceIndex)
                    if(detectableApplianceStatus.status){
                        triggerStatusIndexList.add(detectableApplianceStatus.applianceIndex)
                    }
                }
                val triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
                val triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)

                //需要判断是否是临时有效的时间戳
                val timestampNew : Long = if(weekMaskFromUserTimezone.isEmpty()){
                    //单次定时器
                    //比较User Timezone的Timestamp和User Timezone下当前的Timestamp
                    calculateNextValidTimestamp(timestamp)
                }else{
                    //周期性定时器
                    timestamp
                }
                // The adjusted timestamp is encoded, not the caller's. For a repeating timer the
                // two are the same.
                return TimerCmdCreator.addTimerV2(sn, userActionMaskList, triggerStatusList, triggerMaskList,
                    enable, timestampNew, weekMaskFromUserTimezone)
            }

            /**
             * Same steps as addTimerV2Cmd, plus timerIndex to identify which timer is modified.
             */
            @JvmStatic
            //功能3.2：修改timer_v2命令
            //timestamp在本地时区已经转为User的Timezone
            fun modifyTimerV2Cmd(sn: String,
                                 timerIndex : Int,
                                 userActionIndexList: List<Int>,
                                 detectableApplianceStatusList: List<DetectableApplianceStatus>,
                                 timestamp : Long,
                                 enable : Boolean,
                                 weekMaskFromUserTimezone: WeekMask
            ) : String{
                //1、获得userActionIndexList地布尔值
                val userActionMaskList = HexToolKit.indexListToBoolList(userActionIndexList)
                //2、获得detectable Status的布尔值
                val triggerIndexList = ArrayList<Int>()
                val triggerStatusIndexList = ArrayList<Int>()
                for (detectableApplianceStatus in detectableApplianceStatusList){
                    triggerIndexList.add(detectableApplianceStatus.applianceIndex)
                    if(detectableApplianceStatus.status){
                        triggerStatusIndexList.add(detectableApplianceStatus.applianceIndex)
                    }
                }
                val triggerStatusList = HexToolKit.indexListToBoolList(triggerStatusIndexList)
                val triggerMaskList = HexToolKit.indexListToBoolList(triggerIndexList)
                //需要判断是否是临时有效的时间戳
                val timestampNew : Long = if(weekMaskFromUserTimezone.isEmpty()){
                    //单次定时器
                    //比较User Timezone的Timestamp和User Timezone下当前的Timestamp
                    calculateNextValidTimestamp(timestamp)
                }else{
                    //周期性定时器
                    timestamp
                }
                return TimerCmdCreator.modifyTimerV2(sn, timerIndex, userActionMaskList, triggerStatusList, triggerMaskList, enable, timestampNew, weekMaskFromUserTimezone)
            }

            @JvmStatic
            //功能3.3：删除timer_v2命令
            fun deleteTimerV2Cmd(sn: String, timerIndex: Int) : String{
                // Identified only by sn and timerIndex.
                return TimerCmdCreator.delTimerV2(sn, timerIndex)
            }
        }
    }

    /**
     * Device add and delete commands. No device-type check is done in any of them.
     */
    class AddAndDelDeviceCmd {
        companion object {
            @JvmStatic
            fun startScan(sn: String) : String {
                return AdditionsAndDeletionsCmdCreator.startDeviceScan(sn)
            }

            @JvmStatic
            fun stopScan(sn: String) : String {
                return AdditionsAndDeletionsCmdCreator.stopDeviceScan(sn)
            }

            @JvmStatic
            fun addRF433Device(sn : String, devTypeSet : DeviceTypeSet) : String{
                return AdditionsAndDeletionsCmdCreator.addRF433Device(sn, devTypeSet)
            }

            @JvmStatic
            fun deleteDevice(sn: String, devTypeSet: DeviceTypeSet, applianceIndex : Int) : String{
                // The appliance index is converted to a device index with Util.getDeviceIndex
                // before the command is built. Other commands in this class pass applianceIndex
                // directly.
                val deviceIndex = Util.getDeviceIndex(devTypeSet, applianceIndex)
                return AdditionsAndDeletionsCmdCreator.deleteDevice(sn, devTypeSet, deviceIndex)
            }
        }
    }
}
