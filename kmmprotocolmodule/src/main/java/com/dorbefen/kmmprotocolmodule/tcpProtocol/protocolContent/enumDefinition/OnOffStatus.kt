package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

import kotlinx.serialization.Serializable

/**
 * raw is the value of an appliance's two status bits: the lower bit for On, the upper for Follow.
 */
@Serializable
enum class OnOffStatus(val raw: Int) {
    Off(0),
    On(1),
    Follow(2),
    Reserve(3);

    companion object {
        private val mapping = entries.associateBy(OnOffStatus::raw)

        /**
         * Returns null for any value outside 0..3, so only the two status bits may be passed.
         */
        fun fromRaw(raw: Int): OnOffStatus? = mapping[raw]
    }
}
