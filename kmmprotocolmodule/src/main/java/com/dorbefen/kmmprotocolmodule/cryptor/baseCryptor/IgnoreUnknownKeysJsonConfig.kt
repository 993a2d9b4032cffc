package com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor

import kotlinx.serialization.json.JsonBuilder

// Json configuration that tolerates fields not declared in the target class.
internal object IgnoreUnknownKeysJsonConfig : (JsonBuilder) -> Unit {
    /**
     * Without this, decoding throws SerializationException when the input has a key the class does
     * not declare.
     */
    override fun invoke(json: JsonBuilder) {
        // L1DataCryptor's decoding Json is built with this, so an envelope that carries keys
        // besides cmdType and cmdECB still decodes.
        json.ignoreUnknownKeys = true
    }
}
