/*
 * Holds a command string together with its sequence number as one value, compared by both fields.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

data class CommandData(val seq: Int, val cmdString: String)
