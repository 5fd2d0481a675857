/*
 * Drives recording through ControllerContainer against the server, checking states, listener
 * events and error codes. The same start-and-stop scenario runs once with useHive off and once
 * with it on. A third test covers calls that are refused or that fail on the server.
 */
package io.evbenor.core.controllers

import io.evbenor.core.DyteError
import io.evbenor.core.Meetings
import io.evbenor.core.PresetEditorErrorCodes
import io.evbenor.core.Result
import io.evbenor.core.listeners.DyteRecordingEventsListener
import kotlinx.coroutines.runBlocking
import meetingserver.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    /**
     * Each test assigns the server because the tests need different options; stop then shuts down
     * whichever server was made.
     */
    private lateinit var server: MeetingServer

    @After
    fun stop() = server.stop()

    /**
     * Records state names and event labels in arrival order, in a thread-safe list that the test
     * reads while callbacks are adding to it.
     */
    private class Seen : DyteRecordingEventsListener {
        val events = CopyOnWriteArrayList<String>()
        override fun onMeetingRecordingStateUpdated(state: DyteRecordingState) { events.add(state.name) }
        override fun onMeetingRecordingStarted() { events.add("started") }
        override fun onMeetingRecordingEnded() { events.add("ended") }
        override fun onMeetingRecordingStartError(e: Exception) { events.add("start error") }
        override fun onMeetingRecordingStopError(e: Exception) { events.add("stop error") }
    }

    /** Start and stop through the host; a client joining meanwhile finds the recording running. */
    private fun startAndStop(useHive: Boolean) = runBlocking {
        server = Meetings.server(useHive = useHive)
        val host = Meetings.join(server, "u-host", "host")
        val seen = Seen().also { host.recording.addListener(it) }
        assertEquals(Result.Success(Unit), host.recording.start())
        Meetings.eventually { assertEquals(DyteRecordingState.RECORDING, host.recording.getState()) }
        // Later events are ignored here; only the first three must be exactly these.
        assertEquals(listOf("STARTING", "RECORDING", "started"), seen.events.take(3))

        val late = Meetings.join(server, "u-late", "host")
        // The state is read straight after join, with no wait, so the late joiner must already
        // know that the recording is running.
        assertEquals(DyteRecordingState.RECORDING, late.recording.getState())

        assertEquals(Result.Success(Unit), host.recording.stop())
        Meetings.eventually { assertEquals(DyteRecordingState.IDLE, late.recording.getState()) }
        assertEquals(DyteRecordingState.IDLE, host.recording.getState())
        // The stop's own IDLE and the one from the server's event may come in either order.
        Meetings.eventually { assertEquals(listOf("IDLE", "IDLE", "ended"), seen.events.drop(4).sorted()) }
        // Only the fourth event has a fixed place. For the rest, uppercase sorts before lowercase,
        // so IDLE, ended, IDLE sorts to IDLE, IDLE, ended.
        assertEquals("STOPPING", seen.events[3])
    }

    @Test
    fun roomNodeRecordingFollowsTheRecorderPeer() = startAndStop(useHive = false)

    @Test
    fun socketServiceRecordingFollowsTheBroadcasts() = startAndStop(useHive = true)

    @Test
    fun refusedAndFailingCallsLeaveTheStateIdle() = runBlocking {
        server = Meetings.server()
        val host = Meetings.join(server, "u-host", "host")
        val attendee = Meetings.join(server, "u-att", "attendee")
        // The attendee preset lacks record permission, so start fails with that code.
        assertEquals(Result.Failure(DyteError(PresetEditorErrorCodes.Record_Permission_Not_Given)), attendee.recording.start())
        // Stopping when nothing is recording fails with its own code.
        assertEquals(Result.Failure(DyteError(PresetEditorErrorCodes.No_Active_Recording_Found)), host.recording.stop())

        // A second start is refused by the server while the first recording runs.
        val other = Meetings.join(server, "u-other", "host")
        assertTrue(host.recording.start() is Result.Success)
        val seen = Seen().also { other.recording.addListener(it) }
        Meetings.eventually { assertEquals(DyteRecordingState.RECORDING, other.recording.getState()) }
        // other's start reaches the server while the host's recording is running; the failure must
        // return other's state to IDLE and notify its listeners.
        val failed = other.recording.start()
        assertEquals(PresetEditorErrorCodes.Recording_Start_Exception, (failed as Result.Failure).value.code)
        assertEquals(DyteRecordingState.IDLE, other.recording.getState())
        assertTrue(seen.events.containsAll(listOf("IDLE", "start error")))
    }
}
