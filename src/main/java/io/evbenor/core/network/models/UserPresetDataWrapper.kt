/*
 * Models the v1 preset reply as nested optional objects: data, then preset, then permissions.
 * Every permission is nullable and defaults to null, so any part can be missing without failing to
 * decode.
 */
package io.evbenor.core.network.models

import io.evbenor.core.models.DyteMediaPermission
import kotlinx.serialization.Serializable

/**
 * The v1 preset: one flat set of permissions, any of which the server may leave out.
 */
@Serializable
data class UserPresetDataWrapper(val data: UserPresetData? = null)

@Serializable
data class UserPresetData(val preset: UserPreset? = null)

@Serializable
data class UserPreset(val permissions: UserPresetPermissions? = null)

/**
 * produceVideo and produceAudio are enums rather than Booleans, so an enum string the enum does
 * not contain fails decoding.
 */
@Serializable
data class UserPresetPermissions(
    val canEditDisplayName: Boolean? = null,
    val hiddenParticipant: Boolean? = null,
    val isRecorder: Boolean? = null,
    val acceptPresentRequests: Boolean? = null,
    val canMuteAudio: Boolean? = null,
    val canMuteVideo: Boolean? = null,
    val kickParticipant: Boolean? = null,
    val pinParticipant: Boolean? = null,
    val canRecord: Boolean? = null,
    val closePlugins: Boolean? = null,
    val launchPlugins: Boolean? = null,
    val createPolls: Boolean? = null,
    val viewPolls: Boolean? = null,
    val votePolls: Boolean? = null,
    val produceVideo: DyteMediaPermission? = null,
    val produceAudio: DyteMediaPermission? = null,
    val chatText: Boolean? = null,
    val chatFiles: Boolean? = null,
    val acceptWaitingRequests: Boolean? = null,
    val canLivestream: Boolean? = null,
)

/**
 * Walks through data, preset and permissions, and throws IllegalArgumentException if any level is
 * null. So every getXFromV1 factory fails on an incomplete wrapper, even though single flags
 * inside may still be absent and default to false.
 */
internal val UserPresetDataWrapper.permissions: UserPresetPermissions
    get() = data?.preset?.permissions ?: throw IllegalArgumentException("not enough data to build participant permissions from v1")
