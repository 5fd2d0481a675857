package io.evbenor.core.models

import io.evbenor.core.VideoView
import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.launch

/**
 * Participant that has joined the meeting.
 */
open class DyteJoinedMeetingParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    private val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    participantController: ParticipantController,
    internal val hostController: IHostController,
    internal val selfPermissions: SelfPermissions,
) : DyteMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    clientSpecificId,
    flags,
    presetName,
    participantController,
) {

    /**
     * Written internally; callers read it through videoTrack. Null until a track is assigned.
     */
    internal var _videoTrack: VideoStreamTrack? = null

    val videoTrack get() = _videoTrack

    internal var _screenShareTrack: VideoStreamTrack? = null

    val screenShareTrack get() = _screenShareTrack

    override fun isHost(): Boolean {
        return isHost
    }

    /**
     * Mute participant audio. Does nothing without the host permission to mute audio.
     */
    @Throws(Exception::class)
    open fun disableAudio() {
        // The permission check runs inside the coroutine, so this returns at once and a denied
        // request is dropped with no signal to the caller.
        serialScope.launch {
            if (!selfPermissions.host.canMuteAudio) return@launch
            hostController.muteAudio(id)
        }
    }

    /**
     * Mute participant video. Does nothing without the host permission to mute video.
     */
    @Throws(Exception::class)
    open fun disableVideo() {
        serialScope.launch {
            if (!selfPermissions.host.canMuteVideo) return@launch
            hostController.muteVideo(id)
        }
    }

    /**
     * Pin this participant. Does nothing without the host permission to pin participants.
     */
    @Throws(Exception::class)
    open fun pin() {
        serialScope.launch {
            if (!selfPermissions.host.canPinParticipant) return@launch
            hostController.pinPeer(id)
        }
    }

    /**
     * Unpin the currently pinned participant. Does nothing without the host permission to pin participants.
     */
    @Throws(Exception::class)
    open fun unpin() {
        serialScope.launch {
            if (!selfPermissions.host.canPinParticipant) return@launch
            // Takes no id: this clears whichever participant is pinned, even if it is not this
            // one.
            hostController.unpinPeer()
        }
    }

    val isPinned: Boolean
        get() {
            // Null when nobody is pinned, so the comparison then yields false.
            val pinId = participantController.getPinnedParticipant()?.id
            return pinId == id
        }

    /**
     * Remove a participant from the session. Does nothing without the host permission to kick participants.
     */
    @Throws(Exception::class)
    open fun kick() {
        serialScope.launch {
            if (!selfPermissions.host.canKickParticipant) return@launch
            hostController.kickPeer(id)
        }
    }

    /**
     * Fetched from the controller on every read rather than stored here.
     */
    open val videoView: VideoView? get() = participantController.getVideoView(this)

    val screenShareVideoView: VideoView get() = participantController.getScreenShareView(this)


}
