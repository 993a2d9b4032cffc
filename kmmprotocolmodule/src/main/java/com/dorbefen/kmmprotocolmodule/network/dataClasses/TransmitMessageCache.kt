/*
 * Keeps outgoing message strings in a MutableStack behind a coroutine Mutex, so suspending callers
 * can push and pop without interleaving, and popping yields the latest push.
 */
package com.dorbefen.kmmprotocolmodule.network.dataClasses

import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.MutableStack
import com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses.mutableStackOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TransmitMessageCache {

    private val cacheMutex = Mutex()

    private val messageCacheStack: MutableStack<String> = mutableStackOf()

    suspend fun insertData(message: String) {
        cacheMutex.withLock {
            messageCacheStack.push(message)
        }
    }

    suspend fun popData(): String? {
        return cacheMutex.withLock {
            // The emptiness check and the pop share one lock, so no other caller can empty the
            // stack between them. An empty stack yields null instead.
            if (messageCacheStack.isNotEmpty()) {
                messageCacheStack.pop()
            } else null
        }
    }

}
