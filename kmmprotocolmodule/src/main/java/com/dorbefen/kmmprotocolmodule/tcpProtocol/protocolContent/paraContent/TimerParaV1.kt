/*
 * Converts a timer's parameters between a comma-separated string of seven hex fields and typed
 * values, and translates its weekday mask between UTC 0 and the user's time zone. initialFromRaw
 * parses the fields into the nested TimerBasePara and the two raw bit lists, and
 * toTimerParaV1String writes them back in the same order. The weekday mask is always stored
 * relative to UTC 0. setWeekMaskForUTC0 and getWeekMaskForUserTimeZone shift each set day by one
 * when the timer's local hour falls on a different date in UTC, and each undoes the other. Both
 * read posix, so posix should be set before either is called.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeUtil
import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import kotlin.math.abs

/**外部设置类，
 * 方便获得类的实例，
 * 不建议直接修改类内值*/
@Serializable
class TimerParaV1 {
    /**定时器的基础元素*/
    @Serializable
    class TimerBasePara {
        /**定时器-----极其重要--的编号索引*/
        var timerIndex: Int = 0

        /**定时器时间戳，该时间戳的定义是UTC 0，该种类型时间戳同时用于协议传输和脚本存储*/
        var posix: Long = 0

        /**星期掩码，存储的是参考UTC 0时区的week天的数据
         * @see getWeekMaskForUserTimeZone 获得定义参考用户时区的week天数据参照物
         * @see setWeekMaskForUTC0 以用户时区的week天数据设定
         * @see posix 定时器时间戳，定义是UTC 0
         */
        val weekMaskForUTC0: WeekMask = WeekMask()

        /**定时器使能状态,拥有以下可能性/取值
         * false：定时器失能
         * true：定时器使能
         * */
        var enable: Boolean = false

        /**定时器对应的规则脚本执行者的类型*/
        var devType: DeviceTypeSet = DeviceTypeSet.Unknown

        /**设定新的week天maskUTC 0，客户端使用
         * 接收的是定义参考用户时区的week天数据参照物，与协议或数据库参考UTC 0时区不同
         * @see getWeekMaskForUserTimeZone 获得定义参考用户时区的week天数据参照物
         * @see weekMaskForUTC0 定义参考UTC 0时区的week天参照物
         * @see posix 定时器时间戳，定义是UTC 0
         */
        fun setWeekMaskForUTC0(weekMaskFromUserTimeZone: WeekMask){
            val userTimeZone: TimeZone = TimeZone.currentSystemDefault()
            // The offset is taken at the current moment, not at the timer's posix, so the hour
            // difference follows whatever offset is in force now.
            val userTimeZoneOffset: UtcOffset = userTimeZone.offsetAt(Clock.System.now())
            // Integer division truncates toward zero, so only whole hours count: +05:30 is 19800 s
            // and gives 5, and -03:30 gives -3. An offset under one hour gives 0 and takes the UTC
            // branch.
            val timeZoneInterval: Int = userTimeZoneOffset.totalSeconds / 3600 //用户时区和0时区（GMT标准时）的时间差
            val timerDate =
                Instant.fromEpochMilliseconds(posix * 1000)
            val timerHourInUserTimeZone = timerDate
                .toLocalDateTime(userTimeZone).hour //时区和时间差可能造成钟点时刻和日期的差异。
            // 该项变量是指用户时区的时间几点了
            val weekMaskForUTC0New = WeekMask()//处理完后含有定义参考UTC 0时区的week天数据参照物的weekMask
            // East of UTC, a local hour below the offset lies on the previous day in UTC. Example:
            // at UTC+8, local 03:00 is 19:00 UTC the day before, so a Monday bit becomes Sunday;
            // at local 09:00 no day changes.
            if (timeZoneInterval > 0){
                //东方时区
                if (timerHourInUserTimeZone < abs(timeZoneInterval)){
                    //本地时区的凌晨时刻点，则UTC 0时区前一天
                    //星期几向前移动一天。
                    WeekMaskIndex.values().forEach {
                        if (weekMaskFromUserTimeZone.getWeekMaskBit(it)){
                            // Sunday wraps back to Saturday instead of asking fromRaw for the
                            // index before it.
                            if (it == WeekMaskIndex.Sunday){
                                weekMaskForUTC0New.setWeekMaskBit(WeekMaskIndex.Saturday,true)
                            }
                            else{
                                // The previous day is taken as the index whose raw value is one
                                // lower; if fromRaw returns null, no bit is set for that day.
                                WeekMaskIndex.fromRaw(it.raw - 1)?.let {newWeekDay ->
                                    weekMaskForUTC0New.setWeekMaskBit(newWeekDay, true)
                                }
                            }
                        }
                    }
                }
                else{
                    // A local hour at or above the offset is on the same date in UTC, so the mask
                    // is copied unchanged.
                    weekMaskForUTC0New.setFromWeekMask(weekMaskFromUserTimeZone)
                }
            }
            else if (timeZoneInterval < 0){
                //西八区
                if (24 - timerHourInUserTimeZone <= abs(timeZoneInterval)){
                    //本地时区的末清时刻点，则UTC 0时区明天
                    //星期几向后移动一天。
                    WeekMaskIndex.values().forEach {
                        // West of UTC, the test 24 - hour <= offset holds when the local hour is
                        // at or after 24 minus the offset, which lies on the next day in UTC.
                        // Example: at UTC-5, local 20:00 gives 4 <= 5 and is 01:00 UTC the next
                        // day, so each bit moves forward; at local 18:00, 6 > 5 and nothing moves.
                        if (weekMaskFromUserTimeZone.getWeekMaskBit(it)){
                            // Saturday wraps forward to Sunday.
                            if (it == WeekMaskIndex.Saturday){
                                weekMaskForUTC0New.setWeekMaskBit(WeekMaskIndex.Sunday,true)
                            }
                            else{
                                WeekMaskIndex.fromRaw(it.raw + 1)?.let {newWeekDay ->
                                    weekMaskForUTC0New.setWeekMaskBit(newWeekDay, true)
                                }
                            }
                        }
                    }
                }
                else{
                    weekMaskForUTC0New.setFromWeekMask(weekMaskFromUserTimeZone)
                }
            }
            else{
                //零区
                weekMaskForUTC0New.setFromWeekMask(weekMaskFromUserTimeZone)
            }
            // The result is built in a separate mask and copied in at the end, so the shifting
            // loop never reads bits it has already written, even when the caller passes
            // weekMaskForUTC0 itself. The field is a val, so it is updated in place.
            weekMaskForUTC0.setFromWeekMask(weekMaskForUTC0New)
        }
        /**设定新的week天，协议使用
         * 协议接受的是定义参考UTC0时区的week天数据参照物，与用户时区不同
         * @see getWeekMaskForUserTimeZone 获得定义参考用户时区的week天数据参照物
         * @see weekMaskForUTC0 定义参考UTC 0时区的week天参照物
         * @see posix 定时器时间戳，定义是UTC 0
         */
        fun setWeekMaskUTC0FromProtocol(boolList: List<Boolean>){
            // No time-zone shift is applied, because the protocol field is already relative to UTC
            // 0.
            weekMaskForUTC0.setFromBoolList(boolList)
        }

        /**获得参考用户时区的week天数据参照物，客户端使用
         * @see weekMaskForUTC0 定义参考UTC 0时区的week天数据参照物
         * @see posix 时间戳，定义是UTC 0
         */
        fun getWeekMaskForUserTimeZone(): WeekMask{
            //客户端显示定时器时星期几，应当按照用户时区的星期来显示，但是数据库中是以0时区维护的。
            val userTimeZone: TimeZone = TimeZone.currentSystemDefault()
            // Uses the same hour test as setWeekMaskForUTC0 but shifts the other way, so setting a
            // local mask and reading it back gives the same days, provided the offset and posix
            // have not changed in between.
            val userTimeZoneOffset: UtcOffset = userTimeZone.offsetAt(Clock.System.now())
            val timeZoneInterval: Int = userTimeZoneOffset.totalSeconds / 3600 //用户时区和0时区（GMT标准时）的时间差
            val timerDate =
                Instant.fromEpochMilliseconds(posix * 1000)
            val timerHourInUserTimeZone = timerDate
                .toLocalDateTime(userTimeZone).hour //时区和时间差可能造成钟点时刻和日期的差异。
            // 该项变量是指用户时区的时间几点了
            val weekMaskNew = WeekMask()
            // East of UTC, the UTC day for an early local hour is the day before the local one, so
            // each bit moves forward one day. Example: at UTC+9, local 02:00 Tuesday is stored as
            // Monday and read back as Tuesday.
            if (timeZoneInterval > 0){
                //在东方
                if (timerHourInUserTimeZone < abs(timeZoneInterval)){
                    //本地时区的凌晨时刻点，则UTC 0时区前一天

                    //星期几向前移动一天。eg：星期一在0时区是星期日。
                    WeekMaskIndex.values().forEach {
                        if (weekMaskForUTC0.getWeekMaskBit(it)){
                            if (it == WeekMaskIndex.Saturday){
                                //星期六溢出到星期日
                                weekMaskNew.setWeekMaskBit(
                                    WeekMaskIndex.Sunday,
                                    true
                                )
                            }
                            else{
                                // The next day is the index whose raw value is one higher; a null
                                // from fromRaw drops that bit.
                                WeekMaskIndex.fromRaw(it.raw + 1)?.let {newWeekDay ->
                                    weekMaskNew.setWeekMaskBit(newWeekDay,true)
                                }
                            }
                        }
                    }
                }
                else{
                    weekMaskNew.setFromWeekMask(weekMaskForUTC0)
                }
            }
            else if (timeZoneInterval < 0){
                //在西方
                if (24 - timerHourInUserTimeZone <= abs(timeZoneInterval)){
                    //本地时区的末清时刻点，则UTC 0时区明天
                    //星期几向后移动一天。eg：星期日在0时区是星期一。
                    WeekMaskIndex.values().forEach {
                        if (weekMaskForUTC0.getWeekMaskBit(it)){
                            // West of UTC, bits move back one day, and Sunday wraps to Saturday.
                            if (it == WeekMaskIndex.Sunday){
                                //星期日溢出到星期六
                                weekMaskNew.setWeekMaskBit(
                                    WeekMaskIndex.Saturday,
                                    true
                                )
                            }
                            else{
                                WeekMaskIndex.fromRaw(it.raw - 1)?.let {newWeekDay ->
                                    weekMaskNew.setWeekMaskBit(newWeekDay,true)
                                }
                            }
                        }
                    }
                }
                else{
                    weekMaskNew.setFromWeekMask(weekMaskForUTC0)
                }
            }
            else{
                //正好零区
                weekMaskNew.setFromWeekMask(weekMaskForUTC0)
            }
            // A new mask is returned; weekMaskForUTC0 itself is left unchanged.
            return weekMaskNew
        }
    }

    /**
     * Holds the first five fields of the string; actionMask and rlyMask hold the sixth and
     * seventh.
     */
    var timerBasePara: TimerBasePara = TimerBasePara()

    /**paraContent:字符串中的第六段paraActionMask：
     * 此功能函数，内部实现只是把字符串转为[List.Boolean]，没有任何处理
     * */
    var actionMask: List<Boolean> = listOf()

    /**paraContent:字符串中的第七段paraRlyMask：
     * 此功能函数，内部实现只是把字符串转为[List.Boolean]，没有任何处理
     * */
    var rlyMask: List<Boolean> = listOf()

    /**以逗号分隔的7段规则字符串源生输入的形式来唯一初始化这个TimerPara
     * @param timerParaV1String 以逗号分隔的定时器参数字符串，段数不为7时不做任何处理
     * */
    fun initialFromRaw(timerParaV1String: String) {
        // split keeps empty fields, so "a,,b" yields three items. A string with any count other
        // than seven is ignored, and every value keeps what it had.
        val timerParaList =
            timerParaV1String.split(",")
        // Each field is parsed on its own. A field the hex parser rejects (null) leaves only that
        // value as it was, so a partly bad string gives a partly updated timer.
        if (timerParaList.size == 7) {
            //0000,649559AA,07,1,07,00,00000000
            HexToolKit.hexStringToULong(timerParaList[0])?.let {
                timerBasePara.timerIndex = it.toInt()
            }
            HexToolKit.hexStringToULong(timerParaList[1])?.let {//协议和脚本存储都是0时区的时间戳
                timerBasePara.posix = it.toLong()
            }
            // The week field is read as exactly 7 booleans and stored as is, since it is already
            // relative to UTC 0.
            HexToolKit.hexStringToBoolList(timerParaList[2], 7)?.let {
                //拿到了0时区的星期数据参照物
                timerBasePara.setWeekMaskUTC0FromProtocol(it)
            }
            HexToolKit.hexStringToULong(timerParaList[3])?.let {
                // Any non-zero value enables the timer. toTimerParaV1String writes back only 1 or
                // 0, so a field of 2 comes back as 1.
                timerBasePara.enable = it > 0u
            }
            // The numeric type code goes through DeviceTypeUtil to a type string and then to
            // DeviceTypeSet; if either lookup returns null, devType keeps its previous value.
            HexToolKit.hexStringToULong(timerParaList[4])?.let { typeS ->
                //设备类型编号转为设备类型
                DeviceTypeUtil.findDeviceTypeString(typeS.toInt())?.let {
                    DeviceTypeSet.fromRaw(it)?.let { t ->
                        timerBasePara.devType = t
                    }
                }
            }
            // Unlike the week field, no length is passed here, so the list is as long as the
            // parser makes it for this field.
            HexToolKit.hexStringToBoolList(timerParaList[5])?.let {
                //拿到bl数据参照物
                actionMask = it
            }
            HexToolKit.hexStringToBoolList(timerParaList[6])?.let {
                //拿到bl数据参照物
                rlyMask = it
            }
        }
    }

    /**
     * 将此定时器的所有数据汇合成以逗号分隔的定时器参数字符串
     * @return 外部必要时（解析后修改了内侧数据则调用）可以刷新原字符串
     * */
    fun toTimerParaV1String(): String {
        // Fields are appended in the order initialFromRaw reads them, each followed by a comma
        // except the last. Numbers are written as uppercase hex with no zero padding, so an index
        // of 0 read from "0000" is written as "0".
        var timerString = ""
        //字母大写
        timerString += "${timerBasePara.timerIndex.toString(16).uppercase()},"
        //字母大写
        timerString += "${timerBasePara.posix.toString(16).uppercase()},"
        // The week mask is written in its UTC 0 form, not the user-zone form.
        timerString += "${timerBasePara.weekMaskForUTC0.toHexString()},"
        val enableBitString = if (timerBasePara.enable) {
            "1"
        } else {
            "0"
        }
        timerString += "$enableBitString,"
        // The enum is mapped back to its numeric code, the reverse of the lookup in
        // initialFromRaw.
        DeviceTypeUtil.findDeviceTypeNumber(timerBasePara.devType.raw)?.let {
            timerString += "${it.toString(16).uppercase()},"
        }
        // The bit lists are re-encoded from actionMask and rlyMask, which are empty lists until a
        // seven-field string is parsed or they are assigned.
        timerString += "${HexToolKit.boolListToHexString(actionMask)},"
        timerString += HexToolKit.boolListToHexString(rlyMask)
        return timerString
    }
}
