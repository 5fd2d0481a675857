/*
 * Serializable channel models that ChatChannelController exchanges with the room node, plus the
 * page type returned by paginated message reads.
 */
package io.evbenor.core.chat.models

import io.evbenor.core.feat.DyteChatMessage
import kotlinx.serialization.Serializable

@Serializable
data class ChatChannel(
    val id: String,
    val displayName: String,
    val displayPictureUrl: String?,
    val visibility: ChannelVisibility,
    val isDirectMessage: Boolean,
    val memberIds: List<String>,
) {
    /**
     * kotlinx encodes these values by their names, PUBLIC and PRIVATE.
     */
    enum class ChannelVisibility {
        PUBLIC,
        PRIVATE,
    }
}

/**
 * Only the fields that are set change.
 */
@Serializable
data class ChatChannelUpdateParams(
    val displayName: String? = null,
    val displayPictureUrl: String? = null,
    val visibility: ChatChannel.ChannelVisibility? = null,
    val memberIds: List<String>? = null,
)

/**
 * hasMore tells whether more matching messages remain after this page.
 */
data class GetMessagesResult(val messages: List<DyteChatMessage>, val hasMore: Boolean)
