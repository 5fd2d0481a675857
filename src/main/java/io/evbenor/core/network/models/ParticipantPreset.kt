/*
 * Models the v2 preset as JSON decodes it: a named preset with a view type and a nested
 * PresetPermissions that holds one object for each permission area.
 */
package io.evbenor.core.network.models

import io.evbenor.core.network.info.ChatChannelPermissions
import io.evbenor.core.network.info.ChatMessagePermissions
import io.evbenor.core.network.info.ChatPermissions
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.network.info.LiveStreamPermissions
import io.evbenor.core.network.info.MediaPermissions
import io.evbenor.core.network.info.PluginPermissions
import io.evbenor.core.network.info.PollPermissions
import io.evbenor.core.network.info.WaitingRoomPermissions
import kotlinx.serialization.Serializable

/**
 * The v2 preset that comes with the participant info: its view type and every permission.
 */
@Serializable
data class ParticipantPreset(
    val name: String,
    val viewType: String,
    val permissions: PresetPermissions,
)

/**
 * Every field is required and has no default, so a v2 payload missing any permission area fails to
 * decode instead of falling back to denied, unlike the nullable v1 model. Each getXFromV2 factory
 * simply returns one of these fields.
 */
@Serializable
data class PresetPermissions(
    val canEditDisplayName: Boolean,
    val hiddenParticipant: Boolean,
    val isRecorder: Boolean,
    val host: HostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: ChatPermissions,
    val waitingRoom: WaitingRoomPermissions,
    val liveStream: LiveStreamPermissions,
    val chatChannel: ChatChannelPermissions,
    val chatMessage: ChatMessagePermissions,
)
