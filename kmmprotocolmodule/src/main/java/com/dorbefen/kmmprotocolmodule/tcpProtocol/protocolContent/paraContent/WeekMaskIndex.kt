/*
 * Pairs each weekday with a raw index, from 0 for Sunday to 6 for Saturday.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

enum class WeekMaskIndex(val raw: Int) {
    Sunday(0),
    Monday(1),
    Tuesday(2),
    Wednesday(3),
    Thursday(4),
    Friday(5),
    Saturday(6);

    companion object {
        private val mapping = values().associateBy { it.raw }

        /**
         * Returns null for any raw value outside 0..6, such as 7.
         */
        fun fromRaw(raw: Int): WeekMaskIndex? {
            return mapping[raw]
        }
    }
}
