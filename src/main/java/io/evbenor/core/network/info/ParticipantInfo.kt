/*
 * Response models: the participant with its v2 preset, a recording handle whose id appears in
 * recording paths, and the details of the room session.
 */
package io.evbenor.core.network.info
import io.evbenor.core.network.models.ParticipantPreset
import kotlinx.serialization.Serializable

@Serializable
data class ParticipantInfo(
    val id: String,
    val name: String,
    val organizationId: String,
    val presetInfo: ParticipantPreset,
)

@Serializable
data class RecordingInfo(val id: String)

@Serializable
data class MeetingSessionInfo(
    val roomUuid: String,
    val title: String,
    val startedAt: String,
    val useHive: Boolean,
    val roomNodeUrl: String,
    val socketServiceUrl: String,
)
