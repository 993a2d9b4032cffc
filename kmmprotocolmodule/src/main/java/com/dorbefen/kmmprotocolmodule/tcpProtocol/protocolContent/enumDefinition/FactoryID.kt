/*
 * Maps a factory number to an entry. WILINK, raw 1, is the only entry, so every other number gives
 * null.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

import kotlinx.serialization.Serializable

@Serializable
enum class FactoryID(val raw: Int) {
    WILINK(1);

    companion object {
        private val mapping = entries.associateBy(FactoryID::raw)

        /**
         * Returns null for an unknown factory.
         */
        fun fromRaw(raw: Int): FactoryID? = mapping[raw]
    }
}
