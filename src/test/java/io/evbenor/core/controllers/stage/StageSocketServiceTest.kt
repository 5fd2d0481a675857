/*
 * Repeats the stage flow with useHive set, so stage messages travel through the socket service.
 * Besides the host's request list and the attendee's status, the test records the attendee's self
 * status callbacks and its media connect events. It also addresses the attendee by user id.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.Meetings
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class StageSocketServiceTest {
    /**
     * useHive is the only difference from the room node setup.
     */
    private val server = Meetings.server(useHive = true)
    private val host = Meetings.join(server, "u-host", "host")
    private val attendee = Meetings.join(server, "u-att", "attendee")

    @After
    fun stop() = server.stop()

    private fun status(expected: StageStatus) = Meetings.eventually { assertEquals(expected, attendee.self.stageStatus) }

    private fun hostSees(vararg userIds: String) =
        Meetings.eventually { assertEquals(userIds.toList(), host.stage.accessRequests.map { it.userId }) }

    @Test
    fun requestGrantJoinAndKick() = runBlocking {
        // Each collector is registered before the first request, so no callback is missed.
        val updates = CopyOnWriteArrayList<Int>()
        host.stage.addListener(object : DyteStageEventListener {
            override fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) { updates.add(accessRequests.size) }
        })
        val selfStatuses = CopyOnWriteArrayList<StageStatus>()
        attendee.selfController.addListener(object : DyteSelfEventsListener {
            override fun onStageStatusUpdated(stageStatus: StageStatus) { selfStatuses.add(stageStatus) }
        })
        val mediaConnects = CopyOnWriteArrayList<Unit>()
        attendee.internalEvents.addListener(object : InternalEvents {
            override fun connectMedia() { mediaConnects.add(Unit) }
        })

        attendee.stage.requestAccess()
        hostSees("u-att")
        assertEquals("Name of u-att", host.stage.accessRequests.single().name)
        // The update listener must have reported a list of one at some point.
        assertTrue(1 in updates)

        // Here the attendee is addressed by user id rather than peer id.
        host.stage.grantAccess("u-att")
        status(StageStatus.ACCEPTED_TO_JOIN_STAGE)
        hostSees()
        attendee.stage.join()
        // This is checked without waiting: join must fire connectMedia exactly once before it
        // returns.
        assertEquals(1, mediaConnects.size)
        // join() sets ON_STAGE at once; only the server's update reaches the self listener.
        Meetings.eventually { assertEquals(StageStatus.ON_STAGE, selfStatuses.last()) }
        host.stage.kick("u-att")
        status(StageStatus.OFF_STAGE)
        // Each status must reach the listener exactly once, and in this order.
        Meetings.eventually {
            assertEquals(
                listOf(StageStatus.REQUESTED_TO_JOIN_STAGE, StageStatus.ACCEPTED_TO_JOIN_STAGE, StageStatus.ON_STAGE, StageStatus.OFF_STAGE),
                selfStatuses
            )
        }
    }

    @Test
    fun denyAllGrantAllAndCancelActOnTheCachedRequests() = runBlocking {
        attendee.stage.requestAccess()
        hostSees("u-att")
        // denyAccessAll acts on the host's cached requests, so hostSees first waits for the
        // request to be cached.
        host.stage.denyAccessAll()
        status(StageStatus.REJECTED_TO_JOIN_STAGE)
        hostSees()

        attendee.stage.requestAccess()
        hostSees("u-att")
        attendee.stage.cancelRequestAccess()
        status(StageStatus.OFF_STAGE)
        hostSees()

        attendee.stage.requestAccess()
        hostSees("u-att")
        host.stage.grantAccessAll()
        status(StageStatus.ACCEPTED_TO_JOIN_STAGE)
    }
}
