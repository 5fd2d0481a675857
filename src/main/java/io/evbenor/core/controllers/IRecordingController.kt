package io.evbenor.core.controllers

import io.evbenor.core.DyteError
import io.evbenor.core.Result

interface IRecordingController {
    suspend fun start(): Result<Unit, DyteError>

    suspend fun stop(): Result<Unit, DyteError>

    fun getState(): DyteRecordingState
}

enum class DyteRecordingState {
    IDLE,
    STARTING,
    RECORDING,
    STOPPING,
}
