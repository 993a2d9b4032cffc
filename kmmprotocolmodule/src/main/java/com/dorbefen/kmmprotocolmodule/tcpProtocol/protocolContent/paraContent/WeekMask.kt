/*
 * Holds a seven-entry day mask indexed by WeekMaskIndex raw values. It can be filled by copying
 * another mask, from a boolean list, or one bit at a time, and HexToolKit turns it into a hex
 * string or ULong.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import com.dorbefen.kmmprotocolmodule.utilityToolKit.HexToolKit
import kotlinx.serialization.Serializable

@OptIn(ExperimentalUnsignedTypes::class)
@Serializable
class WeekMask() {
    /**
     * Always seven entries, and every setter writes in place, so WeekMaskIndex raw values must
     * stay within 0..6.
     */
    private var weekMaskBooleanList: MutableList<Boolean> = mutableListOf(false, false, false, false, false, false, false)

    constructor(weekMask: WeekMask):this() {
        WeekMaskIndex.values().forEach {
            weekMaskBooleanList[it.raw] = weekMask.getWeekMaskBit(it)
        }
    }

    /**
     * Copies only the overlapping prefix. A list of 9 fills all seven entries and ignores two; a
     * list of 3 sets entries 0..2 and leaves 3..6 false.
     */
    constructor(boolList: List<Boolean>):this() {
        if(boolList.size >= weekMaskBooleanList.size) {
            for (i in 0..< weekMaskBooleanList.size) {
                weekMaskBooleanList[i] = boolList[i]
            }
        } else {
            for (i in 0..< boolList.size) {
                weekMaskBooleanList[i] = boolList[i]
            }
        }
    }

    fun setFromWeekMask(weekMask: WeekMask) {
        WeekMaskIndex.values().forEach {
            weekMaskBooleanList[it.raw] = weekMask.getWeekMaskBit(it)
        }
    }

    /**
     * Same copy rule, but entries past a short list keep their current values.
     */
    fun setFromBoolList(boolList: List<Boolean>) {
        if(boolList.size >= weekMaskBooleanList.size) {
            for (i in 0..< weekMaskBooleanList.size) {
                weekMaskBooleanList[i] = boolList[i]
            }
        } else {
            for (i in 0..< boolList.size) {
                weekMaskBooleanList[i] = boolList[i]
            }
        }
    }

    fun getWeekMaskBit(weekMaskIndex: WeekMaskIndex): Boolean {
        return weekMaskBooleanList[weekMaskIndex.raw]
    }

    fun setWeekMaskBit(weekMaskIndex: WeekMaskIndex, bitValue: Boolean) {
        weekMaskBooleanList[weekMaskIndex.raw] = bitValue
    }

    fun toHexString(): String {
        return HexToolKit.boolListToHexString(weekMaskBooleanList)
    }

    fun toULong(): ULong {
        return HexToolKit.boolListToLong(weekMaskBooleanList)
    }

    /**
     * Compares the ULong conversion with zero rather than scanning the list.
     */
    fun isEmpty(): Boolean {
        return toULong() == 0x0UL
    }
}
