package example

import io.evbenor.core.Meetings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the meeting server stand-in, joins a host and an attendee to a webinar and uses each part
 * of the SDK once. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingExample {
    @Test
    fun run() {
        val server = Meetings.server()
        val host = Meetings.join(server, "u-host", "host")
        val attendee = Meetings.join(server, "u-attendee", "attendee", v2 = false)
        for (participant in listOf(host, attendee)) {
            val meta = participant.meta
            println("${meta.displayName}: '${meta.meetingTitle}', ${meta.getMeetingType()}, hive=${meta.getIsHive()}, v2 token=${meta.isV2AuthToken()}")
            println("  permissions: ${participant.self.selfPermissions.toMap()}")
        }
        server.stop()
    }
}
