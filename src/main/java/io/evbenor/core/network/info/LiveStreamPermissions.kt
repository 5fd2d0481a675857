/*
 * Live-stream permission from either preset version.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamPermissions(
    val canLiveStream: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canLiveStream" to canLiveStream
        )
    }

    companion object {
        /**
         * An absent canLivestream counts as false. If the v1 wrapper has no preset permissions at
         * all, permissions throws IllegalArgumentException instead.
         */
        fun getLiveStreamPermissionsFromV1(userPresetData: UserPresetDataWrapper) =
            LiveStreamPermissions(userPresetData.permissions.canLivestream ?: false)

        /**
         * Returns the v2 object unchanged.
         */
        fun getLiveStreamPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.liveStream
    }
}
