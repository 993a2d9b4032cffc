package com.dorbefen.kmmprotocolmodule.cache

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd

/**
 * 指令响应回调
 */
typealias CommandResponseCallback = (sn: String, cmd: Cmd, seq: Long, result: ParserResult) -> Unit
