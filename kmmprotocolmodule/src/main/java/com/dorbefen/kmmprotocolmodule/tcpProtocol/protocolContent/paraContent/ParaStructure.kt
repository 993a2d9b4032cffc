package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import kotlinx.serialization.Serializable

/**
 * Holds device parameters packed into one ULong. Colour and lamp values each take one byte,
 * selected by index, while IR values split the word by bit position instead.
 */
@Serializable
class ParaStructure(
    private var raw: ULong = 0u
) {
    /**
     * A negative Int is sign-extended by toULong, so -1 gives a value with every bit set.
     */
    constructor(raw: Int) : this(raw.toULong())

    // region value enum

    enum class RgbwAction(val raw: Int) {
        RgbwModeRandomQuick(raw = 0b11111011),  // 快速切换随机模式
        RgbwModeSwitchSlow(raw = 0b11111010),   // 慢速切换
        RgbwModeSwitchQuick(raw = 0b11111001),  // 快速切换
        RgbwModeRandomSlow(raw = 0b11111000);   // 随机慢切

        companion object {
            private val mapping = values().associateBy(RgbwAction::raw)

            /**
             * Returns null for any byte that is not one of the four action codes.
             */
            fun fromRaw(raw: Int) = mapping[raw]
        }
    }

    enum class CurtainAction(val raw: Int) {
        Stop(raw = 0),
        Close(raw = 1),
        Open(raw = 2);
    }

    enum class CurtainWithLocAction(val raw: Int) {
        Close(raw = 0),
        Open(raw = 100),
        ChangeDirection(raw = 254), // 更改电机运动方向
        Stop(raw = 255), // 停止动作
        @Deprecated("电机无法通过命令初始化，需按照包装盒内的说明书操作")
        Initial(raw = 253),   // 初始化
    }

    enum class ParaAction(val raw: Int) {
        OnOff(raw = 254),   // 开关动作
    }

    enum class IrCmd(val raw: Int) {
        Send(raw = 1),   // 发送
        Learn(raw = 2),   // 学习
        Delete(raw = 3),   // 删除
    }

    // endregion value enum

    enum class RgbwType(val raw: Int) {
        Red(raw = 0),
        Green(raw = 1),
        Blue(raw = 2),
        Bright(raw = 3),
        W(raw = 4);
    }

    enum class IrValueType {
        Cmd,    // 命令
        Index,  // 索引
    }

    // region get/set
    val rawValue: ULong
        get() = raw

    fun getColor(rgbw: RgbwType): Int {
        return getValue(rgbw.raw).toInt()
    }

    fun setColor(rgbw: RgbwType, value: Int) {
        setValue(rgbw.raw, value.toULong())
    }

    fun getRGBWAction(): RgbwAction? {
        // The Bright byte (index 3) holds either a plain brightness or an action code; a plain
        // brightness gives null here.
        return RgbwAction.fromRaw(getColor(RgbwType.Bright))
    }

    fun setRGBWAction(rgbwAction: RgbwAction) {
        // Red, green, blue and W are zeroed so that only the action code in the Bright byte
        // remains; bytes above index 4 are untouched.
        setColor(RgbwType.Red, 0)
        setColor(RgbwType.Green, 0)
        setColor(RgbwType.Blue, 0)
        setColor(RgbwType.W, 0)
        setColor(RgbwType.Bright, rgbwAction.raw)
    }

    fun getIRPara(ir: IrValueType): ULong {
        return when (ir) {
            // Cmd is every bit from bit 12 upward and Index is the low four bits; bits 4 to 11
            // belong to neither.
            IrValueType.Cmd -> (raw shr 12)
            IrValueType.Index -> (raw and 0x000Fu)
        }
    }

    fun setIRPara(ir: IrValueType, value: ULong) {
        when (ir) {
            IrValueType.Cmd -> {
                // Keeps only the Index nibble, which also clears bits 4 to 11, before placing the
                // command: raw 0x5 with value 2 gives 0x2005.
                raw = raw and 0x000Fu
                raw = raw or (value shl 12)
            }
            IrValueType.Index -> {
                // Clears the low nibble and adds the new index: 0x2005 with value 3 gives 0x2003.
                raw = raw and 0x000FuL.inv()
                raw += value
            }
        }
    }

    fun getTemperatureLampBright(): Long {
        return getValue(0).toLong()
    }

    fun getTemperatureLampTemp(): Long {
        return getValue(1).toLong()
    }

    fun setTemperatureLampBright(value: ULong) {
        // Masking to one byte keeps brightness (byte 0) from spilling into temperature (byte 1).
        setValue(0, value and 0xFFu)
    }

    fun setTemperatureLampTemp(value: ULong) {
        setValue(1, value and 0xFFu)
    }

    private fun setValue(paraIndex: Int, valueNew: ULong) {
        // Index 2 shifts by 16, so the mask clears bits 16 to 23. Setting 0x7F there puts 0x7F0000
        // into that slot.
        val leftShiftCount = paraIndex * 8
        val byteMask = (0xFFuL shl leftShiftCount).inv()
        var result: ULong
        // 清除[leftShiftCount,leftShiftCount+8)位置的8位数据
        result = raw and byteMask
        // 将要设置的值移位至对应位置
        val valueNewShift = valueNew shl leftShiftCount
        // 按位或运算
        result = result or valueNewShift
        raw = result
    }

    private fun getValue(paraIndex: Int): ULong {
        val rightShiftCount = paraIndex * 8
        // Moves the chosen byte down to bit 0 and masks away everything above it.
        return (raw shr rightShiftCount) and 0xFFu
    }
    // endregion get/set
}
