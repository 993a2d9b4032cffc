package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

@Serializable
enum class ErrorCode(val raw: Int) {
    NoError(0x00),
    TimerReachMax(0x01),
    TimerNotExist(0x02),
    DeviceAmountReachMax(0x0B);
    companion object {
        private val mapping = ErrorCode.values().associateBy(ErrorCode::raw)
        /**
         * Returns null for any raw value not listed above, such as 0x03.
         */
        fun fromRaw(raw: Int) = mapping[raw]
    }
}
