/*
 * Groups integer event ids: stage request and status events start at 1, recording broadcasts at
 * 101, and each constant exposes its number as id.
 */
package io.evbenor.core.socket.socketservice

object SocketServiceUtils {
    enum class RoomEvent(val id: Int) {
        REQUEST_STAGE_ACCESS(1),
        CANCEL_STAGE_REQUEST(2),
        GRANT_STAGE_REQUEST(3),
        DENY_STAGE_REQUEST(4),
        JOIN_STAGE(5),
        LEAVE_STAGE(6),
        GET_STAGE_REQUESTS(7),
        PEER_STAGE_STATUS_UPDATE(8),
    }

    enum class MediaEvent(val id: Int) {
        RECORDING_STARTED_BROADCAST(101),
        RECORDING_STOPPED_BROADCAST(102),
    }
}
