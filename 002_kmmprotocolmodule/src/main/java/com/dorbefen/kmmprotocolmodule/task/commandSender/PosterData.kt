package com.dorbefen.kmmprotocolmodule.task.commandSender

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType

/**
 * Equality and hashing cover mac, message and network type together.
 */
data class PosterData(val mac: String, val message: String, val networkType: ENetworkType)
