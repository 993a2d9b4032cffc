package com.dorbefen.kmmprotocolmodule.task.commandSender

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType

/**
 * 发送串任务发送的数据结构
 */
data class PosterData(
	val mac:String,
	val message: String,
	val networkType: ENetworkType
)
