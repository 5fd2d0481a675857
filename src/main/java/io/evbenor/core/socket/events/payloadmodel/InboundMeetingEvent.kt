/*
 * Pairs an inbound meeting event type with its untyped, possibly null payload.
 */
package io.evbenor.core.socket.events.payloadmodel

import io.evbenor.core.socket.events.InboundMeetingEventType

data class InboundMeetingEvent(val eventType: InboundMeetingEventType, val payload: Any?)
