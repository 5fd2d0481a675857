/*
 * Receives each chat message. The default does nothing, so overriding it is optional.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DyteChatMessage

interface DyteChatEventsListener {
    fun onNewChatMessage(message: DyteChatMessage) {}
}
