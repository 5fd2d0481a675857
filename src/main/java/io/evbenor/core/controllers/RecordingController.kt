/*
 * Tracks a meeting's recording state and tells listeners of every change through updateState. init
 * runs the subclass's setupEvents and then asks the API for an active recording; a hit means the
 * meeting is already recording. start and stop return a Result instead of throwing. On failure
 * they reset the state to IDLE and emit an error event. After a successful start the state stays
 * STARTING, and only onRecordingPeerJoined, called by subclasses, moves it to RECORDING.
 */
package io.evbenor.core.controllers

import io.evbenor.core.DyteError
import io.evbenor.core.PresetEditorErrorCodes
import io.evbenor.core.Result
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.listeners.DyteRecordingEventsListener
import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.observability.DyteLogger

import kotlinx.coroutines.CoroutineScope

internal abstract class RecordingController(
    private val apiClient: ApiClient,
    private val canRecord: Boolean,
    protected val scope: CoroutineScope,
) : EventEmitter<DyteRecordingEventsListener>(), IRecordingController {
    private var recordingState = DyteRecordingState.IDLE
    /**
     * Set by init when a recording is active, or by start. stop fetches it when it is still unset.
     */
    private lateinit var recordingInfo: RecordingInfo

    /**
     * Runs before the active-recording lookup in init.
     */
    abstract fun setupEvents()

    suspend fun init() {
        setupEvents()

        // Any exception from the lookup leaves the state IDLE and emits nothing. Later changes
        // arrive through onRecordingPeerJoined and onRecordingPeerLeft.
        try {
            recordingInfo = apiClient.getActiveRecording()
            updateState(DyteRecordingState.RECORDING)
            emitEvent {
                it.onMeetingRecordingStarted()
            }
        } catch (e: Exception) {
            // rest will be managed through events
            return
        }
    }

    override suspend fun start(): Result<Unit, DyteError> {
        // Checked before any state change, so a denied call emits no event.
        if (!canRecord) {
            return Result.Failure(DyteError(PresetEditorErrorCodes.Record_Permission_Not_Given))
        }

        return try {
            // Listeners see STARTING before the API call. On failure they see IDLE next.
            updateState(DyteRecordingState.STARTING)

            recordingInfo = apiClient.startRecording()
            Result.Success(Unit)
        } catch (e: Exception) {
            DyteLogger.error("RecordingController::start", e)

            updateState(DyteRecordingState.IDLE)
            emitEvent { it.onMeetingRecordingStartError(e) }

            Result.Failure(
                DyteError(
                    PresetEditorErrorCodes.Recording_Start_Exception,
                    e.message ?: "Unknown exception occurs"
                )
            )
        }
    }

    override suspend fun stop(): Result<Unit, DyteError> {
        if (!canRecord) {
            return Result.Failure(DyteError(PresetEditorErrorCodes.Record_Permission_Not_Given))
        }

        // Only RECORDING can be stopped, so a call during STARTING or STOPPING fails at once.
        if (recordingState != DyteRecordingState.RECORDING) {
            return Result.Failure(DyteError(PresetEditorErrorCodes.No_Active_Recording_Found))
        }

        return try {
            // RECORDING can be reached through onRecordingPeerJoined without start having run,
            // which leaves this unset.
            if (!this::recordingInfo.isInitialized) {
                recordingInfo = apiClient.getActiveRecording()
            }

            // Checked again because the state may change while the suspending fetch is waiting.
            if (recordingState != DyteRecordingState.RECORDING) {
                return Result.Failure(DyteError(PresetEditorErrorCodes.No_Active_Recording_Found))
            }

            updateState(DyteRecordingState.STOPPING)
            apiClient.stopRecording(recordingInfo)
            // Goes straight to IDLE once the API returns, without waiting for a peer-left event.
            updateState(DyteRecordingState.IDLE)

            Result.Success(Unit)
        } catch (e: Exception) {
            DyteLogger.error("RecordingController::stop", e)

            updateState(DyteRecordingState.IDLE)
            emitEvent { it.onMeetingRecordingStopError(e) }

            Result.Failure(
                DyteError(
                    PresetEditorErrorCodes.Recording_Stop_Exception,
                    e.message ?: "Unknown exception occurs"
                )
            )
        }
    }

    override fun getState(): DyteRecordingState {
        return recordingState
    }

    /**
     * Emits onMeetingRecordingStateUpdated even when the new state equals the old one.
     */
    private fun updateState(newState: DyteRecordingState) {
        recordingState = newState
        emitEvent {
            it.onMeetingRecordingStateUpdated(recordingState)
        }
    }

    /**
     * Listeners get the state update first and then onMeetingRecordingStarted. onRecordingPeerLeft
     * keeps the same order with IDLE and ended.
     */
    protected fun onRecordingPeerJoined() {
        updateState(DyteRecordingState.RECORDING)
        emitEvent { it.onMeetingRecordingStarted() }
    }

    protected fun onRecordingPeerLeft() {
        updateState(DyteRecordingState.IDLE)
        emitEvent { it.onMeetingRecordingEnded() }
    }
}
