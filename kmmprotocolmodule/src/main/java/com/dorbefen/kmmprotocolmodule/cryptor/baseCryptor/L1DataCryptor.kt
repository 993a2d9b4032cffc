package com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor

import com.dorbefen.kmmprotocolmodule.cryptor.enumDefinition.CmdType
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolKey
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The V2 layer of the protocol: the packet's JSON is encrypted with AES in ECB mode (PKCS5
 * padding), Base64-encoded and carried as cmdECB in a small JSON envelope that also names the
 * packet's direction.
 */
class L1DataCryptor {
    /**
     * The property names are the wire keys, and decode also tests for the literal "cmdECB" key, so
     * a rename has to change both.
     */
    @Serializable
    private data class Envelope(val cmdType: Int, val cmdECB: String)

    companion object {
        private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
        private val key = SecretKeySpec("dorbefenL1Cryptr".encodeToByteArray(), "AES")
        /**
         * Used only for decoding. Encoding uses the default Json because the envelope is built
         * here and carries only its two fields.
         */
        private val configuredJson = Json(builderAction = IgnoreUnknownKeysJsonConfig)

        /**
         * Returns the envelope's JSON text, or null when the packet cannot be encrypted.
         */
        fun encode(cmdRaw: String): String? {
            return try {
                // Raw text that is not a JSON object throws here, before any encryption, and
                // encode returns null. Only the cmd field is read, to pick the direction.
                val cmd = Json.parseToJsonElement(cmdRaw).jsonObject[ProtocolKey.Cmd.raw]
                    ?.jsonPrimitive?.contentOrNull?.let { Cmd.fromRaw(it) }
                // A missing or null cmd field, or a cmd with no type, falls back to
                // AppToController.
                val cmdType = cmd?.let { CmdType.getCmdType(it) } ?: CmdType.AppToController
                // Each call gets its own Cipher because a Cipher object holds state and is not
                // thread-safe.
                val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key) }
                // The raw text itself is encrypted rather than a re-serialised form, so decode
                // hands back the same JSON the caller passed in.
                val cmdECB = Base64.getEncoder().encodeToString(cipher.doFinal(cmdRaw.encodeToByteArray()))
                Json.encodeToString(Envelope(cmdType.raw, cmdECB))
            } catch (e: Exception) {
                KMMLogger.e("L1DataCryptor encode failure : ${e.message}")
                null
            }
        }

        /**
         * Returns the packet's JSON carried by a V2 envelope, or null when [jsonObject] is no
         * envelope (a V1 packet) or cannot be decrypted.
         */
        fun decode(jsonObject: JsonObject): JsonObject? {
            // This check comes first so that a V1 packet returns null without logging a decode
            // failure.
            if (!jsonObject.containsKey("cmdECB")) return null
            return try {
                val envelope = configuredJson.decodeFromJsonElement<Envelope>(jsonObject)
                val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.DECRYPT_MODE, key) }
                // Bad Base64, a wrong key or corrupted bytes make decode or doFinal throw. The
                // catch below turns that into null.
                val plain = cipher.doFinal(Base64.getDecoder().decode(envelope.cmdECB)).decodeToString()
                Json.parseToJsonElement(plain).jsonObject
            } catch (e: Exception) {
                KMMLogger.e("L1DataCryptor decode failure : ${e.message}")
                null
            }
        }
    }
}
