/*
 * Runs the webinar stage flow over the room node between a host and an attendee, each with its own
 * ControllerContainer. Both stage listeners write labels into one shared list, so assertions on
 * that list check the order of events across both clients. The helpers wait until the attendee's
 * own status, the host's request list or the host's view of the attendee matches what is expected.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.Meetings
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class StageRoomNodeTest {
    /**
     * These fields are built anew for each test, so every test starts with a fresh server and two
     * fresh joins.
     */
    private val server = Meetings.server()
    private val host = Meetings.join(server, "u-host", "host")
    private val attendee = Meetings.join(server, "u-att", "attendee")
    private val seen = CopyOnWriteArrayList<String>()

    init {
        host.stage.addListener(object : DyteStageEventListener {
            override fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) { seen.add("added ${participant.userId}") }
            override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) { seen.add("requests ${accessRequests.size}") }
            override fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) { seen.add("presenting ${participant.userId}") }
        })
        attendee.stage.addListener(object : DyteStageEventListener {
            override fun onPresentRequestReceived() { seen.add("received") }
            override fun onRemovedFromStage() { seen.add("removed") }
        })
    }

    @After
    fun stop() = server.stop()

    private fun status(expected: StageStatus) = Meetings.eventually { assertEquals(expected, attendee.self.stageStatus) }

    /**
     * Called with no arguments, it waits for an empty request list; the order of the user ids must
     * also match.
     */
    private fun hostSees(vararg userIds: String) =
        Meetings.eventually { assertEquals(userIds.toList(), host.stage.accessRequests.map { it.userId }) }

    /**
     * Every read repeats the lookup, waiting until the host lists exactly one participant with
     * that user id.
     */
    private val attendeeOnHost get() = Meetings.eventually { host.participants.joinedParticipants.single { it.userId == "u-att" } }

    @Test
    fun requestAcceptJoinAndKick() = runBlocking {
        attendee.stage.requestAccess()
        // requestAccess sets the status before it returns, so no wait is needed.
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, attendee.self.stageStatus)
        hostSees("u-att")
        // Nothing from the attendee's listener has arrived yet, so the list holds only the host's
        // two events, in this order.
        assertEquals(listOf("added u-att", "requests 1"), seen)

        // The attendee is addressed here by its peer id.
        host.stage.grantAccess(attendee.self.id)
        status(StageStatus.ACCEPTED_TO_JOIN_STAGE)
        hostSees()
        Meetings.eventually { assertTrue("received" in seen) }

        attendee.stage.join()
        status(StageStatus.ON_STAGE)
        Meetings.eventually { assertEquals(listOf(attendeeOnHost), host.participants.activeParticipants) }
        // A participant on stage is no longer counted among the viewers.
        assertEquals(emptyList<DyteJoinedMeetingParticipant>(), host.stage.viewers)
        assertTrue("presenting u-att" in seen)

        host.stage.kick(attendee.self.id)
        status(StageStatus.OFF_STAGE)
        Meetings.eventually { assertTrue("removed" in seen) }
        // Kicking the attendee from the stage also updates the host's copy of the attendee.
        Meetings.eventually { assertEquals(StageStatus.OFF_STAGE, attendeeOnHost.stageStatus) }
    }

    @Test
    fun withdrawRejectAndLeave() = runBlocking {
        attendee.stage.requestAccess()
        hostSees("u-att")
        attendee.stage.cancelRequestAccess()
        assertEquals(StageStatus.OFF_STAGE, attendee.self.stageStatus)
        hostSees()

        attendee.stage.requestAccess()
        hostSees("u-att")
        host.stage.denyAccessAll()
        status(StageStatus.REJECTED_TO_JOIN_STAGE)
        hostSees()

        attendee.stage.requestAccess()
        hostSees("u-att")
        host.stage.grantAccessAll()
        status(StageStatus.ACCEPTED_TO_JOIN_STAGE)
        attendee.stage.join()
        status(StageStatus.ON_STAGE)
        Meetings.eventually { assertEquals(StageStatus.ON_STAGE, attendeeOnHost.stageStatus) }
        attendee.stage.leave()
        // Leaving sets the status at once, unlike the changes that the host causes.
        assertEquals(StageStatus.OFF_STAGE, attendee.self.stageStatus)
        Meetings.eventually { assertEquals(StageStatus.OFF_STAGE, attendeeOnHost.stageStatus) }
    }

    @Test
    fun onlyAHostDecidesAndOnlyTheAcceptedJoin() = runBlocking {
        // assertThrows takes a plain lambda, so each suspend call gets its own runBlocking.
        assertThrows(UnsupportedOperationException::class.java) { runBlocking { attendee.stage.grantAccess(host.self.id) } }
        assertThrows(UnsupportedOperationException::class.java) { runBlocking { attendee.stage.denyAccessAll() } }

        // Without media permission and not accepted, join sends nothing.
        attendee.stage.join()
        // This is a fixed pause rather than eventually, because the check is that nothing changes.
        Thread.sleep(300)
        assertEquals(StageStatus.OFF_STAGE, attendeeOnHost.stageStatus)
        assertEquals(StageStatus.OFF_STAGE, attendee.self.stageStatus)
    }

    @Test
    fun pendingRequestsAreRestoredOnJoinAndDroppedWhenTheRequesterLeaves() = runBlocking {
        attendee.stage.requestAccess()
        hostSees("u-att")
        val late = Meetings.join(server, "u-late", "host")
        // The state is read at once after join: a host who joins late gets the pending requests
        // together with their requested status.
        assertEquals(listOf("u-att"), late.stage.accessRequests.map { it.userId })
        assertEquals(StageStatus.REQUESTED_TO_JOIN_STAGE, late.stage.accessRequests.single().stageStatus)

        // This removes the attendee from the meeting, not just from the stage, and both hosts then
        // drop its request.
        attendeeOnHost.kick()
        Meetings.eventually { assertEquals(emptyList<String>(), late.stage.accessRequests) }
        hostSees()
    }
}
