/*
 * Names integer error codes; fromRaw turns a raw code into its entry, or null if unlisted.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

@Serializable
public enum class ErrorCode(val raw: Int) {
    NoError(0),
    TimerReachMax(1),
    TimerNotExist(2),
    DeviceAmountReachMax(11),
    ;

    companion object {
        /**
         * For example, raw 11 gives DeviceAmountReachMax, while 3 gives null.
         */
        private val mapping = ErrorCode.entries.associateBy(ErrorCode::raw)
        fun fromRaw(raw: Int): ErrorCode? = mapping[raw]
    }
}
