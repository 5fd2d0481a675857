/*
 * Turns recording-started and recording-stopped broadcasts from the socket service into recording
 * callbacks. setupEvents subscribes the two listeners by media event id. Each listener decodes the
 * payload when one is present and then calls onRecordingPeerJoined or onRecordingPeerLeft. There
 * is no per-peer counting here, so every broadcast fires its callback. A null payload skips
 * decoding but still fires it.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.ApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.core.socket.socketservice.SockratesSocketService

import kotlinx.coroutines.CoroutineScope

import media.edge.RecordingStartedBroadcastResponse
import media.edge.RecordingStoppedBroadcastResponse

internal class RecordingSocketServiceController(
    apiClient: ApiClient,
    canRecord: Boolean,
    private val socket: SockratesSocketService,
    scope: CoroutineScope
) : RecordingController(apiClient, canRecord, scope) {
    private val onRecordingStartedBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            try {
                // The decoded response isn't kept, so decoding only matters here if it throws.
                if (payload != null) {
                    RecordingStartedBroadcastResponse.ADAPTER.decode(
                        payload
                    )
                }

                onRecordingPeerJoined()
            } catch (e: Error) {
                DyteLogger.error("HiveController: Error in recording started broadcast $e")
            }
        }
    }

    private val onRecordingStoppedBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            try {
                if (payload != null) {
                    RecordingStoppedBroadcastResponse.ADAPTER.decode(payload)
                }
                onRecordingPeerLeft()
            } catch (e: Error) {
                DyteLogger.error("HiveController: Error in recording stopped broadcast $e")
            }
        }
    }

    /**
     * The listeners only receive broadcasts after this runs, since they are subscribed only here.
     */
    override fun setupEvents() {
        socket.subscribe(
            SocketServiceUtils.MediaEvent.RECORDING_STARTED_BROADCAST.id,
            onRecordingStartedBroadcast
        )
        socket.subscribe(
            SocketServiceUtils.MediaEvent.RECORDING_STOPPED_BROADCAST.id,
            onRecordingStoppedBroadcast
        )
    }
}
