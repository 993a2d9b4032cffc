/*
 * Runs caller blocks as coroutines on the main or default dispatcher, now or after a delay; each
 * call makes its own new scope with no parent, so the returned handle is the only way to cancel or
 * await the work.
 */
package com.dorbefen.kmmprotocolmodule.utilityToolKit.asyncKit

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KAsync {
    companion object {
        fun main(block: () -> Unit): Job {
            return CoroutineScope(Dispatchers.Main).launch {
                block()
            }
        }

        /**
         * An exception from block is held in the Deferred and rethrown by await.
         */
        fun mainAsync(block: () -> Unit): Deferred<Unit> {
            return CoroutineScope(Dispatchers.Main).async {
                block()
            }
        }

        /**
         * Cancelling the returned Job stops the block only during the delay, because the
         * main-thread launch uses a separate scope.
         */
        fun mainDelay(block: () -> Unit, duration: Duration): Job {
            return CoroutineScope(Dispatchers.Default).launch {
                delay(duration)
                CoroutineScope(Dispatchers.Main).launch {
                    block()
                }
            }
        }

        fun background(block: suspend () -> Unit): Job {
            return CoroutineScope(Dispatchers.Default).launch {
                block()
            }
        }

        fun backgroundAsync(block: suspend () -> Unit): Deferred<Unit> {
            return CoroutineScope(Dispatchers.Default).async {
                block()
            }
        }

        /**
         * The block runs inside the returned Job, so cancelling that Job also cancels the block.
         */
        fun backgroundDelay(block: suspend () -> Unit, duration: Duration): Job {
            return CoroutineScope(Dispatchers.Default).launch {
                delay(duration)
                block()
            }
        }
    }
}
