/*
 * Holds three boolean flags for display-name editing, hidden participants and recorders, and
 * flattens them into a map keyed by property name.
 */
package io.evbenor.core.network.info

data class MiscellaneousPermissions(
    val canEditDisplayName: Boolean,
    val isHiddenParticipant: Boolean,
    val isRecorder: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canEditDisplayName" to canEditDisplayName,
            "isHiddenParticipant" to isHiddenParticipant,
            "isRecorder" to isRecorder
        )
    }
}
