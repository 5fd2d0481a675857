/*
 * Permission to create chat channels, available only from a v2 preset. toMap turns it into a
 * one-key map such as {"canCreate": true}.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import kotlinx.serialization.Serializable

@Serializable
data class ChatChannelPermissions(
    val canCreate: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canCreate" to canCreate
        )
    }

    companion object {
        fun getChatChannelPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chatChannel
    }
}
