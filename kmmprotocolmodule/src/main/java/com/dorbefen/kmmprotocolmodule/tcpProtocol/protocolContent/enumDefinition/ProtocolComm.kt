package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

/**
 * Framing of a packet: a 3-character prefix for LAN or WAN, the JSON, then the suffix. Each starts
 * with a control character, which JSON text never holds unescaped, so none can occur inside a
 * packet's JSON.
 */
enum class ProtocolComm(val raw: String) {
    LanPrefix("\u0002LN"),
    WanPrefix("\u0002WN"),
    /**
     * One character ends both LAN and WAN frames; only the prefix tells them apart.
     */
    Suffix("\u0003"),
}
