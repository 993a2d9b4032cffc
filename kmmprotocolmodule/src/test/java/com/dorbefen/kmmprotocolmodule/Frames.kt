package com.dorbefen.kmmprotocolmodule

import com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor.L1DataCryptor
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** A frame taken apart: its JSON (decrypted when it was V2), its network and its encryption. */
data class DecodedFrame(val json: JsonObject, val lan: Boolean, val encrypted: Boolean)

/** Strips prefix and suffix and decrypts a V2 envelope with the project's own L1DataCryptor. */
fun decodeFrame(frame: String): DecodedFrame {
    val lan = frame.startsWith(ProtocolComm.LanPrefix.raw)
    check(lan || frame.startsWith(ProtocolComm.WanPrefix.raw)) { "no prefix: $frame" }
    check(frame.endsWith(ProtocolComm.Suffix.raw)) { "no suffix: $frame" }
    /**
     * Drops exactly three leading characters as the prefix, as StickPackageHandler does, and the
     * suffix by its own length.
     */
    val body = Json.parseToJsonElement(frame.substring(3, frame.length - ProtocolComm.Suffix.raw.length)).jsonObject
    /**
     * A null from decode means the body is returned as it is and marked as not encrypted.
     */
    val decrypted = L1DataCryptor.decode(body)
    return DecodedFrame(decrypted ?: body, lan, decrypted != null)
}

/** Frames a packet's JSON as a controller sends it: plain for V1, in the L1 envelope for V2. */
fun controllerFrame(json: String, v2: Boolean = false, lan: Boolean = true): String {
    val prefix = if (lan) ProtocolComm.LanPrefix else ProtocolComm.WanPrefix
    // The !! makes a failed encode throw in the test instead of falling back to plain text as
    // Util.encode does.
    return prefix.raw + (if (v2) L1DataCryptor.encode(json)!! else json) + ProtocolComm.Suffix.raw
}
