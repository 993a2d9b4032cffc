package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

/**
 * Lan goes over the TCP link to the controller, Cloud over the WebSocket to the server.
 */
enum class ENetworkType {
    /**
     * The creators default to Cloud when no network type is passed.
     */
    Lan,
    Cloud,
}
