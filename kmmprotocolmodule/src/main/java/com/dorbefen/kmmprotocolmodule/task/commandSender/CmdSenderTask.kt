/*
 * Packs a MAC address and message into PosterData and pushes it onto SchedulePoster's 100 ms queue
 * from a background block, so send returns without waiting for the push.
 */
package com.dorbefen.kmmprotocolmodule.task.commandSender

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit.KAsync

/**
 * 发送串任务
 */
class CmdSenderTask {
	companion object {
		fun send(mac:String, message: String, priority: SchedulePoster.ECmdPriority = SchedulePoster.ECmdPriority.Low, networkType: ENetworkType = ENetworkType.Cloud ) {
			val posterData = PosterData(mac = mac, message = message, networkType = networkType)
			KAsync.background {
				// Every send uses the 100 ms queue; callers can change only the priority and
				// network type.
				SchedulePoster.pushToQueue(
					posterData,
					SchedulePoster.EQueueType.Queue100ms,
					priority
				)
			}
		}
	}
}
