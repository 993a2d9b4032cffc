package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

/**
 * seq is the same value embedded in the encoded cmdString.
 */
data class CommandData(val seq: Int, val cmdString : String)
