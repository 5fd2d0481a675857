/*
 * Host permissions from either preset version. toMap keys them by property name for callers that
 * want a plain map.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class HostPermissions(
    val canAcceptRequests: Boolean,
    val canMuteAudio: Boolean,
    val canMuteVideo: Boolean,
    val canKickParticipant: Boolean,
    val canPinParticipant: Boolean,
    val canTriggerRecording: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canAcceptRequests" to canAcceptRequests,
            "canMuteAudio" to canMuteAudio,
            "canMuteVideo" to canMuteVideo,
            "canKickParticipant" to canKickParticipant,
            "canPinParticipant" to canPinParticipant,
            "canTriggerRecording" to canTriggerRecording
        )
    }

    companion object {
        fun getHostPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions.run {
            // The v1 names map by position: acceptPresentRequests to canAcceptRequests,
            // kickParticipant to canKickParticipant, pinParticipant to canPinParticipant and
            // canRecord to canTriggerRecording. Any absent flag becomes false.
            HostPermissions(acceptPresentRequests ?: false, canMuteAudio ?: false, canMuteVideo ?: false, kickParticipant ?: false, pinParticipant ?: false, canRecord ?: false)
        }

        /**
         * V2 permissions already arrive shaped as HostPermissions, so no defaults apply; a missing
         * field fails decoding instead.
         */
        fun getHostPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.host
    }
}
