/*
 * Permission to accept waiting-room requests, from either preset version. Unlike the other types,
 * its factories are named getPermissionsFromV1 and getPermissionsFromV2.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class WaitingRoomPermissions(
    val canAcceptRequests: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canAcceptRequests" to canAcceptRequests
        )
    }

    companion object {
        /**
         * An absent acceptWaitingRequests gives false. The separate acceptPresentRequests flag
         * feeds HostPermissions, not this type.
         */
        fun getPermissionsFromV1(userPresetData: UserPresetDataWrapper) =
            WaitingRoomPermissions(userPresetData.permissions.acceptWaitingRequests ?: false)

        fun getPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.waitingRoom
    }
}
