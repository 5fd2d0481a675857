/*
 * Base participant profile. Every field except the host flag is open for subclasses to override,
 * and the host flag is read only through isHost().
 */
package io.evbenor.core.models

import io.evbenor.core.feat.ParticipantFlags

open class DyteParticipant(
    open val id: String,
    open val userId: String,
    open var name: String,
    open val picture: String?,
    private val isHost: Boolean,
    open val clientSpecificId: String?,
    open val flags: ParticipantFlags,
    open val presetName: String,
) {
    open fun isHost(): Boolean {
        return isHost
    }
}
