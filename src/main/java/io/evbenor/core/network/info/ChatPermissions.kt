/*
 * Text and file chat permissions from either preset version. V2 returns the nested object as
 * parsed, and v1 builds one from optional flags.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class ChatPermissions(
    val canSendText: Boolean,
    val canSendFiles: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canSendText" to canSendText,
            "canSendFiles" to canSendFiles
        )
    }

    companion object {
        /**
         * A v1 flag that the server leaves out counts as denied, so chatText true with chatFiles
         * absent gives ChatPermissions(true, false). A wrapper with no preset permissions throws
         * from permissions.
         */
        fun getChatPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions.run {
            ChatPermissions(chatText ?: false, chatFiles ?: false)
        }

        fun getChatPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chat
    }
}
