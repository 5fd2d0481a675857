/*
 * Serializable participant flags. Each one defaults to false when the payload leaves it out.
 */
package io.evbenor.core.feat

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantFlags(
    val recorder: Boolean = false,
    val hiddenParticipant: Boolean = false,
    val webinarHiddenParticipant: Boolean = false,
)
