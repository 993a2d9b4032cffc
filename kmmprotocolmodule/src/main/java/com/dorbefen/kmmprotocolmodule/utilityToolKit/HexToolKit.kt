/*
 * Converts between hex strings, bit lists, unsigned 64-bit values and bit positions (indexes),
 * always least-significant first: element 0 of a boolean list is bit 0, and the last hex character
 * holds the lowest four bits. Hex and bit strings are written highest first, so each conversion
 * walks its input backwards. The index helpers build hex text in 32-bit words of eight digits,
 * reusing longToBoolList, boolListToHexString and hexStringToBoolList.
 */
package com.dorbefen.kmmprotocolmodule.utilityToolKit

class HexToolKit {
    companion object {
        // 将16进制字符串转为布尔数组(小端序场景适合用)
        @JvmStatic
        fun hexStringToBoolList(hexString: String, expectLength: Int = 0): List<Boolean>? {
            val boolList = arrayListOf<Boolean>()
            try {
                // Characters are read from last to first, each emitting its bits from low to high,
                // so "A1" gives [T,F,F,F,F,T,F,T].
                for (index in (hexString.count() - 1) downTo 0) {
                    val hexChar = hexString[index].toString()
                    // A non-hex character makes toInt throw, and the catch turns that into a null
                    // result.
                    val number = hexChar.toInt(16)
                    for (bitIndex in 0 until 4) {
                        val bitValue = (number and (1 shl bitIndex)) > 0
                        boolList.add(bitValue)
                    }
                }
                // Padding only appends high false bits; a longer list is never truncated.
                while (boolList.count() < expectLength) {
                    boolList.add(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return boolList
        }

        // 将布尔数组(小端序场景适合用)转为二进制字符串
        @JvmStatic
        fun boolListToBitString(boolList: List<Boolean>): String {
            val boolString = StringBuilder()
            // Reading backwards puts the highest bit first, so [T,F,F,F,F,T,F,T] prints as
            // "10100001".
            for (index in (boolList.count() - 1) downTo 0) {
                val booleanValue = boolList[index]
                val s: String = if (booleanValue) {
                    "1"
                } else {
                    "0"
                }
                boolString.append(s)
            }
            return boolString.toString()
        }

        // 将布尔数组(小端序场景适合用)转为16进制值（转换前需要保证值的位数是4的倍数，否则会补缺失的位为false）
        @JvmStatic
        fun boolListToHexString(boolList: List<Boolean>): String {
            val hexStringBuilder = StringBuilder()
            // The last chunk may hold fewer than four bits, and its missing high bits count as
            // zero.
            val boolGroupList = boolList.chunked(4)
            // Groups are read from the highest down, so [T,F,F,F,F,T,F,T] gives "a1", which
            // becomes "A1" after uppercasing.
            for (index in (boolGroupList.count() - 1) downTo 0) {
                val boolGroup = boolGroupList[index]
                var number = 0
                for (bitIndex in boolGroup.indices) {
                    if (boolGroup[bitIndex]) {
                        number = number or (1 shl bitIndex)
                    }
                }
                val s = number.toString(16)
                hexStringBuilder.append(s)
            }
            var hexString = hexStringBuilder.toString()
            // The regex strips every leading zero, so an empty or all-zero list ends as "" and is
            // then reset to "0".
            if (hexString.count() > 1) {
                if (hexString[0] == '0') {
                    val regex = "^0*"
                    hexString = regex.toRegex().replaceFirst(hexString, "")
                }
            }
            if (hexString.isEmpty()) {
                hexString = "0"
            }
            return hexString.uppercase()
        }

        @JvmStatic
        fun hexStringToULong(hexString: String): ULong? {
            var result: ULong? = null
            try {
                // The result is null for non-hex text, for an empty string, or for a value above
                // the ULong range.
                result = hexString.toULongOrNull(16)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }
        
        // 将long值（位数最大为64）转为布尔数组(小端序场景使用)
        @JvmStatic
        fun longToBoolList(number: ULong, expectLength: Int = 0): List<Boolean> {
            var numberTmp = number
            val boolList = arrayListOf<Boolean>()
            // The loop stops at the highest set bit, so 5UL gives [T,F,T]; zero gives no bits and
            // then a single false.
            while (numberTmp != 0UL) {
                boolList.add((numberTmp and 1UL) > 0UL)
                numberTmp = numberTmp shr 1
            }
            while (boolList.count() < expectLength) {
                boolList.add(false)
            }
            if (boolList.count() == 0) {
                boolList.add(false)
            }
            return boolList
        }

        // 将布尔值转为long（最大64位，请注意不要用Long转int会导致值异常，数量太多也是，最后使用的总数最好不经过long转换）
        @JvmStatic
        fun boolListToLong(boolList: List<Boolean>): ULong {
            var value: ULong = 0UL
            // A list of more than 64 bits sets nothing and returns 0. Otherwise element i sets bit
            // i, so [T,F,T] gives 5.
            if (boolList.count() <= 64) {
                for (index in 0 until boolList.count()) {
                    val bitValue = boolList[index]
                    if (bitValue) {
                        value = value or (1UL shl index)
                    }
                }
            }
            return value
        }
        
        // 将单个index转为16进制数字串（小端序场景用）
        @JvmStatic
        fun indexToHexString(index: Int): String {
            var hexString: String = ""
            var indexTmp = index
            // Each full 32 in the index adds a zero word on the right, so index 37 gives "20" +
            // "00000000".
            while ((indexTmp / 32) > 0) {
                hexString = "00000000" + hexString
                indexTmp -= 32
            }
            // A remainder of 31 shifts into the Int sign bit, which toUInt reads as 0x80000000. A
            // negative index skips this step and returns "".
            if (indexTmp >= 0) {
                val valueTmp = (1 shl indexTmp).toUInt()
                val hexStringTmp = valueTmp.toString(16)
                hexString = hexStringTmp + hexString
            }
            return hexString
        }

        // 将单个index转为布尔数组(小端序场景使用)
        @JvmStatic
        fun indexToBoolList(index: Int): List<Boolean> {
            // Only a null from parsing falls back to a single false; an empty string parses to an
            // empty list.
            return hexStringToBoolList(indexToHexString(index)) ?: listOf(false)
        }
            
        // 将多个index转为16进制数字串（小端序场景使用）
        @JvmStatic
        fun indexListToHexString(indexList: List<Int>): String {
            var hexString: String = ""
            // Because the list is sorted, each pass of the window test collects the indexes of one
            // 32-bit word, starting with bits 0 to 31.
            val indexListSorted = indexList.sorted().toMutableList()
            val threshold = 32
            var thresholdIndex = 1
            var toHandleIndexList = arrayListOf<Int>()
            while(indexListSorted.count() > 0) {
                for (i in 0 until indexListSorted.count()) {
                    if (indexListSorted[i] < (threshold * thresholdIndex)) {
                        toHandleIndexList.add(indexListSorted[i])
                    }
                }
        
                if (toHandleIndexList.count() > 0) {
                    var value: ULong = 0UL // 最大支持32位
                    for (toHandleIndex in toHandleIndexList) {
                        val shiftLeftBitCount = toHandleIndex % threshold
                        // Going through UInt zero-extends the value, so bit 31 never spreads into
                        // the upper half of the ULong.
                        value = value or (1 shl shiftLeftBitCount).toUInt().toULong()
                    }
                    val boolList = longToBoolList(value)
                    var hexStringTmp = boolListToHexString(boolList)
                    // Padding each word to eight digits keeps the higher words in place once they
                    // are prepended.
                    while(hexStringTmp.count() < 8) {
                        hexStringTmp = "0" + hexStringTmp
                    }
                    hexString = hexStringTmp + hexString
                    // removeAll drops every copy of a handled index, so a duplicate sets its bit
                    // only once.
                    indexListSorted.removeAll(toHandleIndexList)
                    toHandleIndexList.clear()
                }
                else {
                    // A window with no indexes still adds a zero word, which keeps the later words
                    // aligned.
                    hexString = "00000000" + hexString
                }
                
                thresholdIndex++
            }
        
            // For example, [0, 33] builds "0000000200000001" and returns "200000001". An empty
            // index list returns "".
            if (hexString.count() > 1) {
                val regex = "^0*"
                hexString = regex.toRegex().replaceFirst(hexString, "")
            }
            return hexString
        }

        // 将多个index转为布尔数组(小端序场景使用)
        @JvmStatic
        fun indexListToBoolList(indexList: List<Int>): List<Boolean> {
            return hexStringToBoolList(indexListToHexString(indexList)) ?: listOf()
        }
    }
}
