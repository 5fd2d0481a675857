/*
 * Binds a participant to one of its two tracks for display.
 */
package io.evbenor.core

import io.evbenor.core.models.DyteJoinedMeetingParticipant

/**
 * Holds the participant and which of its tracks it shows; drawing is left to the device-side
 * renderer.
 */
class VideoView(val participant: DyteJoinedMeetingParticipant, val isScreenShare: Boolean) {
    /**
     * The getter re-reads the participant on every access, so the view always returns its current
     * screen-share or video track.
     */
    val track get() = if (isScreenShare) participant.screenShareTrack else participant.videoTrack
}
