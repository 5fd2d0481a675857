/*
 * Permissions to create, view and vote in polls, from either preset version. V2 returns the parsed
 * object, and v1 builds one.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class PollPermissions(
    val canCreate: Boolean,
    val canView: Boolean,
    val canVote: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canCreate" to canCreate,
            "canView" to canView,
            "canVote" to canVote
        )
    }

    companion object {
        fun getPollPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions.run {
            // Each absent v1 flag becomes false, so viewPolls true on its own gives canView true
            // with create and vote denied. Missing preset permissions throw before this point.
            PollPermissions(createPolls ?: false, viewPolls ?: false, votePolls ?: false)
        }

        fun getPollPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.polls
    }
}
