/*
 * Splits each received chunk into JSON packets, decrypts the ones sent as V2 envelopes, parses
 * every packet into a ParserResult and then dispatches the results. A packet that makes parsing
 * throw is logged and left out. The other packets of the same chunk still go through. Every packet
 * of a chunk is parsed before any result is dispatched. Each result then updates KMMDatabase
 * before the three callback caches see it, always in the same order.
 */
package com.dorbefen.kmmprotocolmodule.sdk.parser

import com.dorbefen.kmmprotocolmodule.cache.CommandResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.cryptor.baseCryptor.L1DataCryptor
import com.dorbefen.kmmprotocolmodule.dababase.KMMDatabase
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.CtrlQueryCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.cache.SeqSyncCmdResponseCallbackCache
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.ProtocolParser
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolParser.parserUtil.StickPackageHandler
import com.dorbefen.kmmprotocolmodule.utilityToolKit.loggerKit.KMMLogger

/**
 * Turns the text received on one connection into results. It keeps an unfinished packet between
 * calls, so each connection owns its own Parser. Every result updates [KMMDatabase] and is then
 * handed to the waiting callbacks.
 */
class Parser {
    private val stickPackageHandler = StickPackageHandler()

    suspend fun parse(revMessage: String): List<ParserResult> {
        val parserResultList = stickPackageHandler.split(revMessage).mapNotNull { jsonObject ->
            try {
                // Null when the object has no cmdECB key or cannot be decrypted; in that case the
                // object itself is parsed as a V1 packet.
                val decodedJsonObject = L1DataCryptor.decode(jsonObject)
                val protocolContent = if (decodedJsonObject != null) {
                    ProtocolParser.parse(decodedJsonObject, ProtocolVersion.V2)
                } else {
                    ProtocolParser.parse(jsonObject, ProtocolVersion.V1)
                }
                ParserResult(protocolContent)
            } catch (e: Exception) {
                KMMLogger.e("Parser : invalid packet dropped : $jsonObject")
                null
            }
        }
        // Results are dispatched in list order, which is the order of the packets in the chunk.
        parserResultList.forEach { parserResult ->
            KMMDatabase.databaseUpdate(parserResult)
            CommandResponseCallbackCache.invokeCallback(parserResult)
            CtrlQueryCmdResponseCallbackCache.invokeCallback(parserResult)
            SeqSyncCmdResponseCallbackCache.invokeCallback(parserResult)
        }
        // The same list is returned after every callback has been invoked.
        return parserResultList
    }
}
