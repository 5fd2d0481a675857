/*
 * Joins participants to a running server and checks what ControllerContainer and ApiClient read
 * back from it. JUnit builds a new instance for each test, so each test gets its own server, and
 * stop shuts that server down afterwards.
 */
package io.evbenor.core.controllers

import io.evbenor.core.Meetings
import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.network.ApiClient
import io.evbenor.core.observability.PostDyteLogs
import kotlinx.coroutines.runBlocking
import meetingserver.TokenClaims
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ControllerContainerTest {
    /**
     * The single plugin registered here is the one the API test fetches and authorizes.
     */
    private val server = Meetings.server(plugins = mapOf("whiteboard" to "Whiteboard"))

    @After
    fun stop() = server.stop()

    @Test
    fun joiningWithAV2OrV1TokenGivesThePresetsPermissionsAndTheMeetingInfo() {
        val host = Meetings.join(server, "u-host", "host")
        assertTrue(host.meta.isV2AuthToken())
        // Only the host section of the permission map is compared with the preset the host joined
        // with.
        assertEquals(Meetings.preset("host", "WEBINAR", true).permissions.host.toMap(), host.self.selfPermissions.toMap()["host"])
        assertTrue(host.self.selfPermissions.canRecord())
        assertEquals("Name of u-host", host.meta.displayName)
        assertEquals("Weekly sync", host.meta.meetingTitle)
        // The server's start time, read back as epoch milliseconds.
        assertEquals(1797328800000L, host.meta.getMeetingStatedTime())
        assertEquals("org-1", host.meta.orgId)
        assertEquals("room-uuid-1", host.meta.getRoomUuid())
        assertFalse(host.meta.getIsHive())
        assertTrue(host.meta.isWebinar())
        assertFalse(host.meta.isGroupCall())
        assertEquals(DyteMeetingType.WEBINAR, host.meta.getMeetingType())
        val peerId = host.meta.peerId
        // Refreshing must yield an id other than the one assigned on join.
        assertNotEquals(peerId, host.meta.refreshPeerId())

        // The v1 preset comes from its own call, in its own format, to the same permissions.
        val attendee = Meetings.join(server, "u-att", "attendee", v2 = false)
        assertFalse(attendee.meta.isV2AuthToken())
        assertEquals(
            Meetings.preset("attendee", "WEBINAR", false).permissions.media.toMap(),
            attendee.self.selfPermissions.toMap()["media"]
        )
        assertFalse(attendee.self.selfPermissions.canRecord())
        // The attendee preset grants video only on request, so publishing is allowed once the
        // attendee is accepted onto the stage but not while off it.
        assertFalse(attendee.self.selfPermissions.canPublishVideo(StageStatus.OFF_STAGE))
        assertTrue(attendee.self.selfPermissions.canPublishVideo(StageStatus.ACCEPTED_TO_JOIN_STAGE))
        assertFalse(attendee.self.selfPermissions.canDoParticipantHostControls())
    }

    /**
     * Six participants join at once in each of five rounds, and after every round each container
     * must list every joiner so far except itself. After round three, for example, each of the 18
     * containers expects exactly 17 others.
     */
    @Test
    fun participantsJoiningAtOnceEachListAllTheOthersOnce() {
        val all = mutableListOf<ControllerContainer>()
        repeat(5) { round ->
            val containers = arrayOfNulls<ControllerContainer>(6)
            (0 until 6).map { i -> thread { containers[i] = Meetings.join(server, "u-$round-$i", "attendee") } }.forEach { it.join() }
            // The !! fails the test if any join thread did not produce a container.
            all += containers.map { it!! }
            val peerIds = all.map { it.meta.peerId }
            all.forEach { container ->
                Meetings.eventually {
                    // Sorting both sides and comparing them as lists means a peer listed twice
                    // fails just as a missing peer does.
                    assertEquals((peerIds - container.meta.peerId).sorted(), container.participants.joinedParticipants.map { it.id }.sorted())
                }
            }
        }
    }

    @Test
    fun eachApiCallIsAnsweredFromTheServersState() = runBlocking {
        val token = Meetings.token(TokenClaims("u-1", "Ann", "org-1", "host", "meeting-1"))
        val api = ApiClient(MeetingInfo(token, MeetingConfig(server.baseUrl)))
        assertEquals(server.baseUrl, api.getApiBaseUrl())
        assertEquals("room-uuid-1", api.getRoomNodeData().roomUuid)
        assertEquals("org-1", api.getParticipantInfo().organizationId)
        assertEquals(true, api.getUserPreset().data?.preset?.permissions?.canRecord)
        assertEquals("stun:127.0.0.1:3478", api.getICEServers().iceServers.single().urls)

        val plugin = api.getPlugins().plugins.single()
        assertEquals("Whiteboard", api.getPluginDetails(plugin.id).name)
        // The details are fetched by the plugin's id and the config by its base URL.
        assertEquals("Whiteboard", api.getPluginConfig(plugin.baseURL).name)
        assertTrue(api.authorizePlugin(plugin.id).token.isNotEmpty())

        api.uploadLogs(PostDyteLogs(listOf("joined")))
        assertEquals(listOf("joined"), server.uploadedLogs)

        // The live stream URL exists only while streaming; after stop, the lookup fails.
        api.startLiveStream()
        assertTrue(api.getLiveStreamUrl().endsWith("/live/room-uuid-1"))
        api.stopLiveStream()
        assertTrue(runCatching { api.getLiveStreamUrl() }.isFailure)

        val host = Meetings.join(server, "u-host", "host")
        // The IP lookup is keyed by the peer id of a joined participant.
        assertEquals("127.0.0.1", api.getIpDetails(host.meta.peerId).ip)

        // No recording yet: the lookup throws, as RecordingController.init expects.
        assertTrue(runCatching { api.getActiveRecording() }.isFailure)
        // The started recording is what the active lookup returns until it is stopped.
        val recording = api.startRecording()
        assertEquals(recording, api.getActiveRecording())
        api.stopRecording(recording)
        assertTrue(runCatching { api.getActiveRecording() }.isFailure)
    }
}
