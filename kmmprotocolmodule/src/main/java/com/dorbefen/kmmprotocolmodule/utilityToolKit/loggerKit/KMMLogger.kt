/*
 * Writes debug and error lines to standard output with println, each stamped with the current
 * local date-time in the system time zone; the two methods differ only in the [Debug] or [Error]
 * label.
 */
package com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** A publicly available Logger */
class KMMLogger {
    companion object {
        @JvmStatic
        fun d(message: String?) {
            val timerDate = Clock.System
                .now()
                .toLocalDateTime(TimeZone.currentSystemDefault());

            // A null message prints as the text null through the string template.
            val debugTag = "\u001B" + timerDate.toPrintString() + " KMMLogger [Debug] $message";

            println(debugTag);
        }

        @JvmStatic
        fun e(message: String?) {
            val timerDate = Clock.System
                .now()
                .toLocalDateTime(TimeZone.currentSystemDefault());

            val debugTag = "\u001B" + timerDate.toPrintString() + " KMMLogger [Error] $message";

            println(debugTag);
        }
    }
}

private fun LocalDateTime.toPrintString():String{
    return this.toString()
}
