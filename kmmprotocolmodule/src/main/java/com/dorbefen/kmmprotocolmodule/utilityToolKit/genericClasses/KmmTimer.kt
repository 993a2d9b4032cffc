package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

import java.util.concurrent.CancellationException

import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class KmmTimer {
    private var internalJob : Job? = null

    private var running = false

    private var flow : Flow<Unit>? = null

    private var scheduleJob : Job? = null


    /**
     * Returns false while a timeout is still pending, so only one timeout runs at a time. The
     * block runs on Dispatchers.Default.
     */
    fun startTimeout(delay: Duration, block: () -> Unit): Boolean {
        if (internalJob == null) {
            internalJob = CoroutineScope(Dispatchers.Default).launch {
                delay(delay)

                block()

                // Cleared after the block runs, so a new startTimeout can succeed once this one
                // has fired. A job cancelled by cancelTimeout was cleared there, and the field may
                // already hold a newer job.
                if (isActive) internalJob = null
            }

            return true
        }

        else return false
    }

    fun cancelTimeout() {
        if (internalJob?.isCompleted != true) internalJob?.cancel(CancellationException("User Stop"))

        // Cleared even when the job has already completed, so startTimeout is accepted again
        // afterwards.
        internalJob = null
    }

    fun startScheduleTimer(
        period: Duration,
        initialDelay: Duration = Duration.ZERO,
        block: () -> Unit
    ): Boolean {
        // Returns false while a schedule is running.
        if (!running) {
            running = true

            flow = tickerFlow(period, initialDelay).cancellable()

            scheduleJob = flow?.onEach { block() }?.launchIn(CoroutineScope(Dispatchers.Default))

            return true
        }

        else return false
    }

    /**
     * Cancels the ticker at once, so a schedule started right after runs alone.
     */
    fun stopScheduleTimer() {
        running = false
        scheduleJob?.cancel()
        scheduleJob = null
    }

    private fun tickerFlow(
        period: Duration,
        initialDelay: Duration = Duration.ZERO
    ): Flow<Unit> = flow {
        delay(initialDelay)

        while (true) {
            // Ends the ticker once stopScheduleTimer has been called
            if (!running) {
                currentCoroutineContext().cancel()

                return@flow
            }

            emit(Unit)

            delay(period)
        }
    }
}
