/*
 * Gathers the local participant's permission groups into one immutable value, built through the
 * companion factories from either a V1 preset wrapper or a V2 participant preset. Each factory
 * hands every group to that group's own V1 or V2 builder and passes the results positionally to
 * the constructor, so argument order must follow property order. Query methods read single flags,
 * and the two media checks also take the current stage status. toMap flattens the groups into
 * nested string-keyed maps.
 */
package io.evbenor.core.network.info

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * chatChannel and chatMessage default to null, and only the V2 factory fills them.
 */
data class SelfPermissions(
    val miscellaneous: MiscellaneousPermissions,
    val host: HostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: ChatPermissions,
    val waitingRoom: WaitingRoomPermissions,
    val liveStream: LiveStreamPermissions,
    val chatChannel: ChatChannelPermissions? = null,
    val chatMessage: ChatMessagePermissions? = null

) {
    /**
     * Holds only the eight non-null groups, so chatChannel and chatMessage never appear. The live
     * stream group is keyed "livestream", all lower case. hashMapOf keeps no key order.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "miscellaneous" to this.miscellaneous.toMap(),
            "media" to this.media.toMap(),
            "plugins" to this.plugins.toMap(),
            "polls" to this.polls.toMap(),
            "chat" to this.chat.toMap(),
            "host" to this.host.toMap(),
            "waitingRoom" to this.waitingRoom.toMap(),
            "livestream" to liveStream.toMap()
        )
    }

    /**
     * True when the preset allows video, or when the participant is on stage or accepted to join
     * it. For example, a preset that does not allow video with stageStatus ON_STAGE still gives
     * true.
     */
    fun canPublishVideo(stageStatus: StageStatus): Boolean {
        return media.video.permission == DyteMediaPermission.ALLOWED || stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    /**
     * Same rule as canPublishVideo, but it reads media.audioPermission rather than
     * media.video.permission.
     */
    fun canPublishAudio(stageStatus: StageStatus): Boolean {
        return media.audioPermission == DyteMediaPermission.ALLOWED || stageStatus == StageStatus.ON_STAGE || stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    fun canCreatePoll(): Boolean {
        return polls.canCreate
    }

    fun canViewPoll(): Boolean {
        return polls.canView
    }

    fun canVoteOnPoll(): Boolean {
        return polls.canVote
    }

    fun closePlugins(): Boolean {
        return plugins.canClose
    }

    fun canStartPlugins(): Boolean {
        return plugins.canLaunch
    }

    fun canRecord(): Boolean {
        return host.canTriggerRecording
    }

    fun canSendChatText(): Boolean {
        return chat.canSendText
    }

    fun canSendChatFile(): Boolean {
        return chat.canSendFiles
    }

    /**
     * True if any one of the four host flags is set. For example, only canPinParticipant true
     * gives true.
     */
    fun canDoParticipantHostControls() : Boolean {
        return (host.canMuteAudio || host.canMuteVideo || host.canKickParticipant || host.canPinParticipant )
    }

    companion object {
        fun getParticipantPermissionsFromV1(userPresetData : UserPresetDataWrapper): SelfPermissions {
            // A missing data, preset or permissions object stops the build with
            // IllegalArgumentException, before any group builder runs.
            val permissionPreset = userPresetData.data?.preset?.permissions ?: throw IllegalArgumentException("not enough data to build participant permissions from v1")
            // In V1 the three flags are nullable, and each null becomes false.
            val miscellaneousPermission = MiscellaneousPermissions(permissionPreset.canEditDisplayName ?: false , permissionPreset.hiddenParticipant ?: false, permissionPreset.isRecorder ?: false)
            val hostPermissions = HostPermissions.getHostPermissionsFromV1(userPresetData)
            val pluginPermissions = PluginPermissions.getPluginPermissionsFromV1(userPresetData)
            val pollPermissions = PollPermissions.getPollPermissionsFromV1(userPresetData)
            val mediaPermissions = MediaPermissions.getMediaPermissionsFromV1(userPresetData)
            val chatPermissions = ChatPermissions.getChatPermissionsFromV1(userPresetData)
            val waitingRoomPermission = WaitingRoomPermissions.getPermissionsFromV1(userPresetData)
            val liveStreamPermissions = LiveStreamPermissions.getLiveStreamPermissionsFromV1(userPresetData)
            // The two chat arguments are left out, so V1 permissions always keep null chatChannel
            // and chatMessage.
            return SelfPermissions(miscellaneousPermission, hostPermissions, pluginPermissions, pollPermissions, mediaPermissions, chatPermissions, waitingRoomPermission, liveStreamPermissions)
        }

        fun getParticipantPermissionsFromV2(participantPreset : ParticipantPreset): SelfPermissions {
            // V2 reads the three flags directly, with no null fallback.
            val miscellaneousPermission = MiscellaneousPermissions(participantPreset.permissions.canEditDisplayName, participantPreset.permissions.hiddenParticipant, participantPreset.permissions.isRecorder)
            val hostPermissions = HostPermissions.getHostPermissionsFromV2(participantPreset)
            val pluginPermissions = PluginPermissions.getPluginPermissionsFromV2(participantPreset)
            val pollPermissions = PollPermissions.getPollPermissionsFromV2(participantPreset)
            val mediaPermissions = MediaPermissions.getMediaPermissionsFromV2(participantPreset)
            val chatPermissions = ChatPermissions.getChatPermissionsFromV2(participantPreset)
            val waitingRoomPermission = WaitingRoomPermissions.getPermissionsFromV2(participantPreset)
            val liveStreamPermissions = LiveStreamPermissions.getLiveStreamPermissionsFromV2(participantPreset)
            val chatChannelPermission = ChatChannelPermissions.getChatChannelPermissionsFromV2(participantPreset)
            val chatMessagePermission = ChatMessagePermissions.getChatMessagePermissionsFromV2(participantPreset)
            // The two chat groups are passed by name because they come after the defaulted
            // parameters.
            return SelfPermissions(miscellaneousPermission, hostPermissions, pluginPermissions, pollPermissions, mediaPermissions, chatPermissions, waitingRoomPermission, liveStreamPermissions, chatChannel = chatChannelPermission, chatMessage = chatMessagePermission)
        }
    }
}
