package com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class KMMLogger {
    companion object{
        /**
         * Lets Java callers write KMMLogger.d(...) without going through Companion; a null message
         * prints as "null".
         */
        @JvmStatic
        fun d(message: String?) {
            // Timestamp is local wall-clock time in the device's default zone, printed in ISO form
            // with no offset.
            val timerDate: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            println("\u001b${timerDate.toPrintString()} KMMLogger [Debug] $message")
        }

        @JvmStatic
        fun e(message: String?) {
            val timerDate: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            println("\u001b${timerDate.toPrintString()} KMMLogger [Error] $message")
        }
    }
}

private fun LocalDateTime.toPrintString():String{
    return this.toString()
}
