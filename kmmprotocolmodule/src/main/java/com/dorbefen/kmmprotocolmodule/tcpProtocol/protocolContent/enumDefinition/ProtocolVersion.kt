package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

import kotlinx.serialization.Serializable

/**
 * V2 frames carry their JSON encrypted by L1DataCryptor; V0 and V1 frames carry it as plain text.
 */
@Serializable
enum class ProtocolVersion {
    V0,
    V1,
    /**
     * The creators' default, so their JSON goes out encrypted unless another version is passed.
     */
    V2,
}
