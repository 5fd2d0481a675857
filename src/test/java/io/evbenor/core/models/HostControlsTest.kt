/*
 * These Robolectric tests join a host and an attendee to an in-memory meeting server and check
 * that host controls (pin, unpin, kick, mute) take effect through the server. They also check that
 * the same calls made by the attendee, who lacks host permissions, change nothing, and they cover
 * the participant's video view and screen-share wrappers. Because state arrives over sockets, each
 * lookup and each check of remote state is wrapped in Meetings.eventually.
 */
package io.evbenor.core.models

import io.evbenor.core.Meetings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostControlsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, with the host
     * joined before the attendee.
     */
    private val server = Meetings.server()
    private val host = Meetings.join(server, "u-host", "host")
    private val attendee = Meetings.join(server, "u-att", "attendee")

    @After
    fun stop() = server.stop()

    /**
     * single throws until exactly one remote participant has this userId, so the lookup works only
     * inside eventually.
     */
    private fun DyteJoinedMeetingParticipant.other(userId: String) =
        Meetings.eventually { participantController.joinedParticipants.single { it.userId == userId } }

    @Test
    fun hostPinsUnpinsAndKicks() {
        val attendeeOnHost = host.self.other("u-att")
        attendeeOnHost.pin()
        Meetings.eventually { assertTrue(attendee.self.isPinned) }
        Meetings.eventually { assertTrue(attendeeOnHost.isPinned) }
        // Pinning marks only the pinned peer: the host, seen from either side, stays unpinned.
        assertFalse(host.self.isPinned)
        assertFalse(attendee.self.other("u-host").isPinned)

        attendeeOnHost.unpin()
        Meetings.eventually { assertFalse(attendee.self.isPinned) }

        attendeeOnHost.kick()
        // The host's list holds only remote peers, so kicking its one attendee leaves it empty.
        Meetings.eventually { assertEquals(emptyList<DyteJoinedMeetingParticipant>(), host.participants.joinedParticipants) }
    }

    @Test
    fun hostMutesReachTheServer() {
        val attendeeOnHost = host.self.other("u-att")
        attendeeOnHost.disableAudio()
        attendeeOnHost.disableVideo()
        // The server records mutes under the attendee's peer id, not its userId, and gathers both
        // kinds into one set.
        Meetings.eventually { assertEquals(setOf("audio", "video"), server.muted[attendee.self.id]) }
    }

    @Test
    fun withoutHostPermissionsNothingChanges() {
        val hostOnAttendee = attendee.self.other("u-host")
        hostOnAttendee.disableAudio()
        hostOnAttendee.pin()
        hostOnAttendee.kick()
        // A message of the attendee's own, sent after the others, shows they would have arrived.
        attendee.chat.sendTextMessage("done")
        // Exactly one message means the attendee's earlier calls produced no chat traffic.
        Meetings.eventually { assertEquals(1, host.chat.getMessages().size) }
        assertEquals(null, server.muted[host.self.id])
        assertFalse(hostOnAttendee.isPinned)
        // The attendee is still listed on the host's side, so the kick was ignored.
        assertEquals(listOf("u-att"), host.participants.joinedParticipants.map { it.userId })
    }

    @Test
    fun videoViewsAndTheScreenShareParticipant() {
        val attendeeOnHost = host.self.other("u-att")
        // The getter returns the same view object each time.
        assertSame(attendeeOnHost.videoView, attendeeOnHost.videoView)
        assertFalse(attendeeOnHost.videoView!!.isScreenShare)
        assertSame(attendeeOnHost, attendeeOnHost.screenShareVideoView.participant)

        // The deprecated factory is still checked, so the warning is suppressed.
        @Suppress("DEPRECATION")
        val screenShare = DyteScreenShareMeetingParticipant.fromJoinedParticipant(attendeeOnHost)
        assertEquals(attendeeOnHost.id to attendeeOnHost.name, screenShare.id to screenShare.name)
        assertTrue(screenShare.isHost() == attendeeOnHost.isHost())
    }
}
