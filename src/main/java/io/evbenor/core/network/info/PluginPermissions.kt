/*
 * Permissions to launch and close plugins, from either preset version.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.permissions
import kotlinx.serialization.Serializable

@Serializable
data class PluginPermissions(
    val canClose: Boolean,
    val canLaunch: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canClose" to canClose,
            "canLaunch" to canLaunch
        )
    }

    companion object {
        fun getPluginPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions.run {
            // V1's closePlugins and launchPlugins fill canClose and canLaunch, in that order. Each
            // absent flag becomes false, so launchPlugins true on its own gives
            // PluginPermissions(false, true).
            PluginPermissions(closePlugins ?: false, launchPlugins ?: false)
        }

        fun getPluginPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.plugins
    }
}
