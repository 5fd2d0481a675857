/*
 * Exposes meeting chat through two controllers: chatController handles plain messages and
 * pagination, and the optional chatChannelController handles channel work. The two read methods
 * without callbacks block the caller with runBlocking in serialScope's context and return
 * directly. Sends are launched on serialScope without waiting and report nothing back. Channel and
 * paginated calls launch on serialScope, then switch to Dispatchers.Main to call onResult with
 * either a value or an error string. A null chatChannelController makes create, update and member
 * lookups fail at once, while channel sends do nothing.
 */
package io.evbenor.core.feat

import android.net.Uri
import io.evbenor.core.Result
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.channel.ChatChannelController
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.chat.models.GetMessagesResult
import io.evbenor.core.events.PublicAPIEmitter
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.models.DyteParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class DyteChat(
    internal val chatController: BaseChatController,
    internal val chatChannelController: ChatChannelController?,
    private val serialScope: CoroutineScope,
) :
    PublicAPIEmitter<DyteChatEventsListener>() {
    /**
     * The base emitter is given the chat controller through this override.
     */
    override val emitterSuperClass = chatController

    /**
     * Blocks the calling thread until the controller returns, running the read in serialScope's
     * context rather than on the caller's own dispatcher.
     */
    fun getMessages(): List<DyteChatMessage> = runBlocking(serialScope.coroutineContext) {
        chatController.getMessages()
    }

    fun getChannels() = runBlocking(serialScope.coroutineContext) {
        // Without a channel controller this gives an empty list rather than an error, so callers
        // cannot tell "no channels" apart from "not a chat meeting".
        chatChannelController?.getChannels() ?: emptyList()
    }

    /**
     * Goes through the blocking getMessages, so it also waits on the caller's thread; each message
     * becomes one map in the same order.
     */
    fun toMap(): List<Map<String, Any?>> = getMessages().map { it.encodeDyteChatMessage() }

    /**
     * Returns before the send runs, and any failure inside the controller never reaches the
     * caller.
     */
    fun sendTextMessage(message: String) {
        serialScope.launch {
            chatController.sendMessage(message)
        }
    }

    @Deprecated(
        "Sending a file message no longer needs fileName parameter. This method will be removed in next version of the SDK.",
        replaceWith = ReplaceWith("sendFileMessage(fileUri: Uri)")
    )
    /**
     * fileName is accepted only for source compatibility and is dropped; only filePath reaches the
     * controller.
     */
    fun sendFileMessage(filePath: String, fileName: String) {
        serialScope.launch {
            chatController.sendFileMessage(filePath)
        }
    }

    @Deprecated(
        "Sending an image message no longer needs fileName parameter. This method will be removed in next version of the SDK.",
        replaceWith = ReplaceWith("sendImageMessage(imageUri: Uri)")
    )
    /**
     * As with the file variant, fileName is ignored and only filePath is forwarded.
     */
    fun sendImageMessage(filePath: String, fileName: String) {
        serialScope.launch {
            chatController.sendImageMessage(filePath)
        }
    }

    /**
     * The Uri and String overloads call different controller overloads, so a path passed as a
     * String is never turned into a Uri here.
     */
    fun sendImageMessage(imageUri: Uri) {
        serialScope.launch {
            chatController.sendImageMessage(imageUri)
        }
    }

    fun sendImageMessage(imagePath: String) {
        serialScope.launch {
            chatController.sendImageMessage(imagePath)
        }
    }

    fun sendFileMessage(fileUri: Uri) {
        serialScope.launch {
            chatController.sendFileMessage(fileUri)
        }
    }

    fun sendFileMessage(filePath: String) {
        serialScope.launch {
            chatController.sendFileMessage(filePath)
        }
    }

    fun createChannel(
        name: String,
        memberIds: List<String>,
        displayPictureUrl: String?,
        visibility: ChatChannel.ChannelVisibility,
        isDirectMessage: Boolean,
        onResult: (ChatChannel?, String?) -> Unit
    ) {
        // This error callback runs synchronously on the caller's thread, not on Main as the
        // launched path does, and nothing is launched.
        if (chatChannelController == null) {
            onResult(null, "meeting not of type CHAT")
            return
        }
        serialScope.launch {
            val channelResult = chatChannelController.createChannel(
                name,
                memberIds,
                displayPictureUrl,
                visibility,
                isDirectMessage
            )

            // results are delivered to the caller on the main thread
            withContext(Dispatchers.Main) {
                // Exactly one argument is non-null: Success passes the channel with a null error,
                // and Failure passes null with the failure's string.
                when (channelResult) {
                    is Result.Success -> onResult(channelResult.value, null)
                    is Result.Failure -> onResult(null, channelResult.value)
                }
            }
        }
    }

    fun updateChannel(
        channelId: String,
        channelUpdateParams: ChatChannelUpdateParams,
        onResult: (ChatChannel?, String?) -> Unit
    ) {
        // Same early failure as createChannel, reported before any coroutine starts.
        if (chatChannelController == null) {
            onResult(null, "meeting not of type CHAT")
            return
        }
        serialScope.launch {
            val channelResult = chatChannelController.updateChannel(channelId, channelUpdateParams)

            withContext(Dispatchers.Main) {
                when (channelResult) {
                    is Result.Success -> onResult(channelResult.value, null)
                    is Result.Failure -> onResult(null, channelResult.value)
                }
            }
        }
    }

    fun getChannelMembers(
        channelId: String,
        onResult: (List<DyteParticipant>?, String?) -> Unit
    ) {
        if (chatChannelController == null) {
            onResult(null, "meeting not of type CHAT")
            return
        }
        serialScope.launch {
            // The member list comes from the channel controller, so it needs a chat-type meeting
            // even though the participant type is general.
            val membersResponse = chatChannelController.getChannelMembers(channelId)
            withContext(Dispatchers.Main) {
                when (membersResponse) {
                    is Result.Success -> onResult(membersResponse.value, null)
                    is Result.Failure -> onResult(null, membersResponse.value)
                }
            }
        }
    }

    /**
     * Unlike the channel calls, this works without chatChannelController. Because reversed has no
     * default and follows offset, leaving out offset means passing reversed by name. The remaining
     * arguments are forwarded unchanged.
     */
    fun getMessages(
        timestamp: Long,
        size: Int,
        offset: Int = 0,
        reversed: Boolean,
        channelId: String? = null,
        onResult: (GetMessagesResult?, String?) -> Unit
    ) {
        serialScope.launch {
            val messageResponse = chatController.getMessagesPaginated(
                timestamp,
                size,
                offset,
                reversed,
                channelId
            )
            withContext(Dispatchers.Main) {
                when (messageResponse) {
                    is Result.Success -> onResult(messageResponse.value, null)
                    is Result.Failure -> onResult(null, messageResponse.value)
                }
            }
        }
    }

    fun sendTextMessageToChannel(channelId: String, message: String) {
        // Without a channel controller this returns silently and gives no error or callback,
        // unlike createChannel.
        if (chatChannelController == null) {
            return
        }
        serialScope.launch {
            chatChannelController.sendTextMessageToChannel(channelId, message)
        }
    }

    fun sendImageMessageToChannel(
        channelId: String,
        imageUri: Uri
    ) {
        // Same silent no-op as the text variant when there is no channel controller.
        if (chatChannelController == null) {
            return
        }
        serialScope.launch {
            chatChannelController.sendImageMessageToChannel(
                channelId,
                imageUri
            )
        }
    }

    fun sendFileMessageToChannel(
        channelId: String,
        fileUri: Uri
    ) {
        if (chatChannelController == null) {
            return
        }
        // Launched without waiting, so the caller learns nothing about upload or send failures.
        serialScope.launch {
            chatChannelController.sendFileMessageToChannel(
                channelId,
                fileUri
            )
        }
    }
}
