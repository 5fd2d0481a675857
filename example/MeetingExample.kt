/*
 * Drives a host and an attendee through one server. It prints each participant's meta and
 * permissions, then exercises recording, the stage request, grant, join and kick sequence, text
 * and file chat, and finally pinning and kicking from the host's side. Each action is followed by
 * a waitFor on the observing participant, because the change reaches that side through socket
 * events rather than through the calling coroutine. The server is stopped at the end.
 */
package example

import android.net.Uri
import io.evbenor.core.Meetings
import io.evbenor.core.controllers.DyteRecordingState
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.listeners.DyteRecordingEventsListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the meeting server stand-in, joins a host and an attendee to a webinar and uses each part
 * of the SDK once. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingExample {
    /**
     * value is a lambda, so each check reads the current state; the assertion comparing expected
     * with that reading is handed to Meetings.eventually.
     */
    private fun <T> waitFor(value: () -> T, expected: T) = Meetings.eventually { assertEquals(expected, value()) }

    @Test
    fun run() = runBlocking {
        val server = Meetings.server()
        val host = Meetings.join(server, "u-host", "host")
        // Only the attendee passes v2 = false; the "v2 token" value printed below shows which
        // token kind each join ended up with.
        val attendee = Meetings.join(server, "u-attendee", "attendee", v2 = false)
        for (participant in listOf(host, attendee)) {
            val meta = participant.meta
            println("${meta.displayName}: '${meta.meetingTitle}', ${meta.getMeetingType()}, hive=${meta.getIsHive()}, v2 token=${meta.isV2AuthToken()}")
            println("  permissions: ${participant.self.selfPermissions.toMap()}")
        }

        host.recording.addListener(object : DyteRecordingEventsListener {
            // Prints every state update the host's recording controller reports, not only the
            // final one.
            override fun onMeetingRecordingStateUpdated(state: DyteRecordingState) = println("recording: $state")
        })
        // stop() is called only once getState() has reported RECORDING.
        host.recording.start()
        waitFor({ host.recording.getState() }, DyteRecordingState.RECORDING)
        host.recording.stop()

        // The attendee's status is printed right after the request, and the host then waits until
        // its accessRequests list holds exactly one entry.
        attendee.stage.requestAccess()
        println("attendee: ${attendee.self.stageStatus}")
        waitFor({ host.stage.accessRequests.size }, 1)
        println("host's requests: ${host.stage.accessRequests.map { it.name }}")
        // Access is granted by the attendee's self id. The attendee's status is then expected to
        // go to ACCEPTED_TO_JOIN_STAGE, to ON_STAGE after join(), and to OFF_STAGE after the kick.
        host.stage.grantAccess(attendee.self.id)
        waitFor({ attendee.self.stageStatus }, StageStatus.ACCEPTED_TO_JOIN_STAGE)
        println("attendee: ${attendee.self.stageStatus}")
        attendee.stage.join()
        waitFor({ attendee.self.stageStatus }, StageStatus.ON_STAGE)
        println("attendee: ${attendee.self.stageStatus}")
        host.stage.kick(attendee.self.id)
        waitFor({ attendee.self.stageStatus }, StageStatus.OFF_STAGE)
        println("attendee: ${attendee.self.stageStatus}")

        // A two-line temp file is sent as the second chat message, so the attendee's message count
        // goes 1 and then 2.
        val file = File.createTempFile("agenda", ".txt").apply { writeText("1. stage\n2. chat\n") }
        host.chat.sendTextMessage("Welcome!")
        waitFor({ attendee.chat.getMessages().size }, 1)
        host.chat.sendFileMessage(Uri.fromFile(file))
        waitFor({ attendee.chat.getMessages().size }, 2)
        // Text messages print their message; file messages have a null message, so the name and
        // byte size are printed instead.
        attendee.chat.getMessages().forEach { println("attendee received from ${it.displayName}: ${it.message ?: "${it.name} (${it.size} bytes)"}") }

        // single throws unless exactly one joined participant has userId "u-attendee", so the
        // lookup runs inside eventually.
        val attendeeOnHost = Meetings.eventually { host.participants.joinedParticipants.single { it.userId == "u-attendee" } }
        attendeeOnHost.pin()
        waitFor({ attendee.self.isPinned }, true)
        println("pinned: on host ${attendeeOnHost.isPinned}, on attendee ${attendee.self.isPinned}")
        attendeeOnHost.kick()
        // The attendee is the host's only other participant, so the kick should leave the host's
        // joined list empty.
        waitFor({ host.participants.joinedParticipants.size }, 0)
        println("host's participants after the kick: ${host.participants.joinedParticipants.map { it.name }}")
        server.stop()
    }
}
