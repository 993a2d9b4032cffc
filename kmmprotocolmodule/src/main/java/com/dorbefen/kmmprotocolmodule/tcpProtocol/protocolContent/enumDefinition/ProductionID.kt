/*
 * Maps a product number to an entry. None, raw 0, is the only entry, so every other number gives
 * null.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

import kotlinx.serialization.Serializable

@Serializable
enum class ProductionID(val raw: Int) {
    None(0);

    companion object {
        private val mapping = entries.associateBy(ProductionID::raw)

        /**
         * Returns null for an unknown product.
         */
        fun fromRaw(raw: Int): ProductionID? = mapping[raw]
    }
}
