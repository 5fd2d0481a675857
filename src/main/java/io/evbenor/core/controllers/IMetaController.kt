/*
 * Contract for meeting metadata: identity values fixed at join, plus the setters
 * ControllerContainer.init calls with the participant info and room data (room UUID, hive flag,
 * title, start time). Getters such as getIsHive and getMeetingType read the values those setters
 * store.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.network.info.ParticipantInfo

interface IMetaController {
    val displayName: String
    val roomName: String
    val authToken: String
    val peerId: String
    val orgId: String
    val meetingTitle: String
    val meetingStatedTimestamp: String

    fun getMeetingStatedTime(): Long
    fun setMeetingStartedTime(time: Long)
    fun setMeetingTitle(title: String)
    fun setMeetingStartedTimestamp(timestamp: String)
    fun getMeetingId(): String
    fun isV2AuthToken(): Boolean
    fun setParticipantInfo(participantInfo: ParticipantInfo)
    fun isWebinar(): Boolean
    fun isGroupCall(): Boolean
    fun getMeetingConfig(): MeetingConfig
    fun setRoomUuid(roomUuid: String)
    fun getRoomUuid(): String
    fun getIsHive(): Boolean
    fun setIsHive(isHive: Boolean)
    fun getMeetingType(): DyteMeetingType
    fun refreshPeerId(): String
}
