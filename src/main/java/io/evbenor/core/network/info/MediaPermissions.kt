/*
 * Audio and video production permissions from either preset version. Video is wrapped in
 * VideoPermissions, while audio is a bare enum.
 */
package io.evbenor.core.network.info

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class MediaPermissions(
    val video: VideoPermissions,
    val audioPermission: DyteMediaPermission,
) {
    fun toMap(): Map<String, Any> {
        // Flattens to enum names under "video" and "audio", for example {"video": "CAN_REQUEST",
        // "audio": "ALLOWED"}. The audio key drops the Permission suffix of the property.
        return hashMapOf(
            "video" to video.permission.name,
            "audio" to audioPermission.name
        )
    }

    companion object {
        fun getMediaPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions.run {
            // Absent v1 values fall back to NOT_ALLOWED, not to the Boolean false used by the
            // other permission types.
            MediaPermissions(VideoPermissions(produceVideo ?: DyteMediaPermission.NOT_ALLOWED), produceAudio ?: DyteMediaPermission.NOT_ALLOWED)
        }

        fun getMediaPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.media
    }
}

@Serializable
data class VideoPermissions(val permission: DyteMediaPermission)
