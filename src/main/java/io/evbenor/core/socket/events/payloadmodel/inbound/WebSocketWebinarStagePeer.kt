/*
 * Webinar stage payloads that identify a peer only by its id.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import kotlinx.serialization.Serializable

@Serializable
data class WebSocketWebinarStagePeer(val id: String)

@Serializable
data class WebSocketWebinarRequestToJoinPeerAdded(val id: String)
