/*
 * Chat message model, decoded from the room node's chat event and convertible to a plain map.
 */
package io.evbenor.core.feat

import kotlinx.serialization.Serializable

/**
 * One chat message as the server stamps it: a TEXT message carries message, an IMAGE or FILE
 * message the uploaded file's name, size and link.
 */
@Serializable
data class DyteChatMessage(
    val id: String,
    val userId: String,
    val displayName: String,
    val type: String,
    val time: Long,
    val message: String? = null,
    val name: String? = null,
    val size: Long? = null,
    val link: String? = null,
    val channelId: String? = null,
) {
    /**
     * Keys match the property names, and null fields stay in the map as entries with a null value,
     * so a TEXT message still has name, size and link keys. A HashMap gives no key order.
     */
    fun encodeDyteChatMessage(): Map<String, Any?> {
        return hashMapOf(
            "id" to id,
            "userId" to userId,
            "displayName" to displayName,
            "type" to type,
            "time" to time,
            "message" to message,
            "name" to name,
            "size" to size,
            "link" to link,
            "channelId" to channelId
        )
    }
}
