/*
 * Holds the join inputs a caller supplies, plus mutable meeting fields that start null or false;
 * MeetingConfig carries only the REST base URL.
 */
package io.evbenor.core.controllers

/**
 * What a caller knows before joining: the token, the room name (v1) and the config. The rest is
 * filled in while the meeting is set up.
 */
class MeetingInfo(
    val authToken: String,
    val config: MeetingConfig,
    val roomName: String = "",
) {
    var meetingId: String? = null
    var isV2Meeting = false
    var meetingTitle: String? = null
    var meetingStartedAt: String? = null
    var meetingStartedAtEpox: Long? = null
}

/**
 * baseUrl points the SDK at the meeting server's REST API.
 */
data class MeetingConfig(val baseUrl: String)
