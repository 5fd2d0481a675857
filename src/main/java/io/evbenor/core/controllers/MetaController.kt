/*
 * Keeps one meeting's metadata: most fields are read from and written to a shared MeetingInfo, and
 * the local peer id, participant info, room uuid and hive flag are held here. The peer id is a
 * platform uuid created at construction and replaced only by refreshPeerId. init decodes the auth
 * token through the platform utilities into the meeting id. The right order is init before
 * isV2AuthToken, setParticipantInfo before the participant-based getters, and setRoomUuid and
 * setIsHive before their getters. A getter called too early throws, except orgId.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.network.info.ParticipantInfo

internal class MetaController(
    private val meetingInfo: MeetingInfo,
    private val controllerContainer: IControllerContainer
) : IMetaController {
    private var meetingUserPeerId: String = controllerContainer.platformUtilsProvider.platformUtils.uuid
    /**
     * Lateinit, so displayName, isWebinar, isGroupCall and getMeetingType throw until
     * setParticipantInfo runs. orgId checks isInitialized and returns "" instead.
     */
    private lateinit var participantInfo: ParticipantInfo
    /**
     * Lateinit, so getRoomUuid throws if setRoomUuid has not run.
     */
    private lateinit var roomUuid: String

    /**
     * Stays null until setIsHive runs. Because getIsHive uses !!, calling it earlier throws a
     * NullPointerException.
     */
    private var useHive: Boolean? = null

    /**
     * Must run before isV2AuthToken for the flag to reflect the token.
     */
    fun init() {
        meetingInfo.meetingId = controllerContainer.platformUtilsProvider.platformUtils.decodeAuthToken(meetingInfo.authToken)
        // A meeting id decoded from the token marks a v2 meeting.
        meetingInfo.isV2Meeting = meetingInfo.meetingId != null
    }

    override val displayName
        get() = participantInfo.name

    override val roomName
        get() = meetingInfo.roomName

    override val authToken
        get() = meetingInfo.authToken

    override val peerId
        get() = meetingUserPeerId

    override val orgId
        get() = if (this::participantInfo.isInitialized) participantInfo.organizationId else ""

    override val meetingTitle: String
        get() = meetingInfo.meetingTitle ?: ""

    override val meetingStatedTimestamp: String
        get() = meetingInfo.meetingStartedAt ?: ""

    override fun getMeetingStatedTime(): Long {
        // Returns -1 when no start time has been set.
        return meetingInfo.meetingStartedAtEpox ?: -1L
    }

    override fun setMeetingStartedTime(time: Long) {
        meetingInfo.meetingStartedAtEpox = time
    }

    override fun setMeetingTitle(title: String) {
        meetingInfo.meetingTitle = title
    }

    override fun setMeetingStartedTimestamp(timestamp: String) {
        meetingInfo.meetingStartedAt = timestamp
    }

    /**
     * Returns the room name, not the meetingId that init decodes.
     */
    override fun getMeetingId(): String {
        return meetingInfo.roomName
    }

    override fun isV2AuthToken(): Boolean {
        return meetingInfo.isV2Meeting
    }

    override fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    override fun isWebinar(): Boolean {
        // This is an exact, case-sensitive match, so "webinar" gives false. isGroupCall compares
        // the same way.
        return participantInfo.presetInfo.viewType == "WEBINAR"
    }

    override fun isGroupCall(): Boolean {
        return participantInfo.presetInfo.viewType == "GROUP_CALL"
    }

    override fun getMeetingConfig(): MeetingConfig {
        return meetingInfo.config
    }

    override fun setRoomUuid(roomUuid: String) {
        this.roomUuid = roomUuid
    }

    override fun getRoomUuid(): String {
        return roomUuid
    }

    override fun getIsHive(): Boolean {
        return useHive!!
    }

    override fun setIsHive(isHive: Boolean) {
        this.useHive = isHive
    }

    override fun getMeetingType(): DyteMeetingType {
        return DyteMeetingType.fromViewTypeString(participantInfo.presetInfo.viewType)
    }

    /**
     * Stores the new uuid so that peerId returns it from now on.
     */
    override fun refreshPeerId(): String {
        meetingUserPeerId =
            controllerContainer.platformUtilsProvider.platformUtils.uuid
        return meetingUserPeerId
    }
}
