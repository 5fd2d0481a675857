/*
 * Permission to send chat messages, read directly from a v2 preset; there is no v1 source. toMap
 * gives, for example, {"canSend": false}.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import kotlinx.serialization.Serializable

@Serializable
data class ChatMessagePermissions(
    val canSend: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canSend" to canSend
        )
    }

    companion object {
        fun getChatMessagePermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chatMessage
    }
}
