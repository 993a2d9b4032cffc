/*
 * Each call launches one coroutine on SchedulePoster's cache scope, which pops at most one packet
 * from every queue in the 600 ms cache and posts it through SchedulePoster's data handler.
 */
package com.dorbefen.kmmprotocolmodule.task.commandSender

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object CmdCache600msPostTask : (() -> Unit) {
    override fun invoke() {
        val scope = CoroutineScope(SchedulePoster.cmdCacheQueueRWCoroutineScope)
        scope.launch {
            for ((_, cmdCacheQueue) in SchedulePoster.cmdCache600ms) {
                // An empty queue yields null, so that queue is skipped for this round.
                val commandPacket = cmdCacheQueue.pop() ?: continue
                SchedulePoster.postDataHandler(commandPacket)
            }
        }
    }
}
