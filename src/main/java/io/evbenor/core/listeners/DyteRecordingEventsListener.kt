/*
 * Recording callbacks: state changes, start and end, and failed starts or stops with their
 * exception. All default to no-ops.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.DyteRecordingState

interface DyteRecordingEventsListener {
    fun onMeetingRecordingStateUpdated(state: DyteRecordingState) {}

    fun onMeetingRecordingStarted() {}

    fun onMeetingRecordingEnded() {}

    fun onMeetingRecordingStartError(e: Exception) {}

    fun onMeetingRecordingStopError(e: Exception) {}
}
