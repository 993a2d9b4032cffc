/*
 * Queues outgoing commands per device key (the mac) in two pools, one drained every 100 ms and one
 * every 600 ms, and sends each drained command over LAN TCP or the cloud WebSocket depending on
 * its network type. pushToQueue creates a key's queue on first use and adds the command at the
 * tail or head by priority. start arms both timers, and stop launches CmdCacheClearTask before
 * stopping them. The 100 ms tick and each push run the HashMap work on one shared single-thread
 * context.
 */
package com.dorbefen.kmmprotocolmodule.task.commandSender

import com.dorbefen.kmmprotocolmodule.network.tcp.TcpClientManager
import com.dorbefen.kmmprotocolmodule.network.webSocket.WebSocketClientManager
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ENetworkType
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.KmmTimer
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.MutableLinkList
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.mutableLinkListOf

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SchedulePoster {
    enum class ECmdPriority { Low, High }
    enum class EQueueType { Queue100ms, Queue600ms }

    private val timer100ms: KmmTimer = KmmTimer()
    private val timer600ms: KmmTimer = KmmTimer()
    /**
     * Every coroutine launched in this object runs on this one thread, so its map lookups and
     * inserts never overlap one another.
     */
    internal val cmdCacheQueueRWCoroutineScope = newSingleThreadContext("cmdCacheRWContext")

    internal val cmdCache100ms: HashMap<String, CmdCacheQueue> = HashMap()
    internal val cmdCache600ms: HashMap<String, CmdCacheQueue> = HashMap()

    /**
     * Each queue's Mutex keeps a push, an insertFirst and a pop on the same list from
     * interleaving.
     */
    internal class CmdCacheQueue {
        private val readWriteLock = Mutex()
        private val linkList: MutableLinkList<PosterData> = mutableLinkListOf()

        suspend fun push(posterData: PosterData) {
            readWriteLock.withLock {
                this.linkList.addLast(posterData)
            }
        }

        // A High command goes ahead of everything already waiting for its key. For example,
        // pushing Low A, Low B and then High C gives the order C, A, B.
        suspend fun insertFirst(posterData: PosterData) {
            readWriteLock.withLock {
                this.linkList.addFirst(posterData)
            }
        }

        suspend fun pop(): PosterData? {
            return readWriteLock.withLock {
                this.linkList.getFirst()
            }
        }
    }

    /**
     * The work is launched and not awaited, so the command may not be queued yet when this
     * returns.
     */
    suspend fun pushToQueue(posterData: PosterData, queueType: EQueueType, priority: ECmdPriority) {
        CoroutineScope(cmdCacheQueueRWCoroutineScope).launch {
            when (queueType) {
                EQueueType.Queue100ms -> {
                    // The check-then-create step is safe only because it runs on the single-thread
                    // context.
                    if (cmdCache100ms[posterData.mac] == null) {
                        cmdCache100ms[posterData.mac] = CmdCacheQueue()
                    }
                    when (priority) {
                        ECmdPriority.Low -> {
                            cmdCache100ms[posterData.mac]?.push(posterData)
                        }

                        ECmdPriority.High -> {
                            cmdCache100ms[posterData.mac]?.insertFirst(posterData)
                        }
                    }
                }

                EQueueType.Queue600ms -> {
                    if (cmdCache600ms[posterData.mac] == null) {
                        cmdCache600ms[posterData.mac] = CmdCacheQueue()
                    }
                    when (priority) {
                        ECmdPriority.Low -> {
                            cmdCache600ms[posterData.mac]?.push(posterData)
                        }

                        ECmdPriority.High -> {
                            cmdCache600ms[posterData.mac]?.insertFirst(posterData)
                        }
                    }
                }
            }
        }
    }

    fun start() {
        timer100ms.startScheduleTimer(100.milliseconds, 0.milliseconds) {
            // Each tick calls pop once per key, so no single device can use up the whole tick.
            CoroutineScope(cmdCacheQueueRWCoroutineScope).launch {
                cmdCache100ms.forEach {
                    val posterData: PosterData? = it.value.pop()
                    if (posterData != null) {
                        postDataHandler(posterData)
                    }
                }
            }
        }

        timer600ms.startScheduleTimer(600.milliseconds, 0.milliseconds, CmdCache600msPostTask)
    }

    fun stop() {
        CoroutineScope(cmdCacheQueueRWCoroutineScope).launch(block = CmdCacheClearTask())
        timer100ms.stopScheduleTimer()
        timer600ms.stopScheduleTimer()
    }

    /**
     * Lan commands are addressed by mac, while Cloud commands send only the message. Any other
     * network type is dropped without error.
     */
    internal fun postDataHandler(posterData: PosterData) {
        when (posterData.networkType) {
            ENetworkType.Lan -> {
                TcpClientManager.sendDataToController(posterData.mac, posterData.message)
            }

            ENetworkType.Cloud -> {
                WebSocketClientManager.send(posterData.message)
            }

            else -> {}
        }
    }
}
