package com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult

import kotlinx.serialization.Serializable

/**
 * What a detectable appliance does by default when it triggers; raw is the action's bit in the
 * DefaultActionMask.
 */
@Serializable
enum class DefaultAction(val raw: Int) {
    /**
     * Bit position 0 in the mask.
     */
    Notification(0),
    Alarm(1);

    companion object {
        private val mapping = entries.associateBy(DefaultAction::raw)

        /**
         * Returns null for a raw value that matches no action.
         */
        fun fromRaw(raw: Int): DefaultAction? = mapping[raw]
    }
}
