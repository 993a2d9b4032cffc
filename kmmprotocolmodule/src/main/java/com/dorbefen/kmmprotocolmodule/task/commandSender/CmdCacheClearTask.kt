/*
 * When run as a suspend task, it empties both the 100 ms and 600 ms command caches held by
 * SchedulePoster.
 */
package com.dorbefen.kmmprotocolmodule.task.commandSender

import kotlinx.coroutines.CoroutineScope

internal class CmdCacheClearTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SchedulePoster.cmdCache100ms.clear()
        SchedulePoster.cmdCache600ms.clear()
    }
}
