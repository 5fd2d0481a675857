/*
 * Recording contract: start and stop return a DyteError on failure, getState gives the current
 * DyteRecordingState, and added listeners receive its updates.
 */
package io.evbenor.core.controllers

import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.listeners.DyteRecordingEventsListener

interface IRecordingController {
    suspend fun start(): Result<Unit, DyteError>

    suspend fun stop(): Result<Unit, DyteError>

    fun getState(): DyteRecordingState

    fun addListener(listener: DyteRecordingEventsListener)
}

enum class DyteRecordingState {
    IDLE,
    STARTING,
    RECORDING,
    STOPPING,
}
