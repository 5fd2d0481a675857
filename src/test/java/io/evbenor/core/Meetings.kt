/*
 * Test helpers that start a meeting server with a host and an attendee preset, mint tokens for it
 * and join participants through a real ControllerContainer. A test calls server first, then join
 * once per participant. It then uses eventually to wait for asynchronous results, and eventually
 * runs the main looper between attempts so that callbacks posted there are delivered.
 */
package io.evbenor.core

import io.evbenor.core.controllers.ControllerContainer
import io.evbenor.core.controllers.MeetingConfig
import io.evbenor.core.controllers.MeetingInfo
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.info.ChatChannelPermissions
import io.evbenor.core.network.info.ChatMessagePermissions
import io.evbenor.core.network.info.ChatPermissions
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.network.info.LiveStreamPermissions
import io.evbenor.core.network.info.MediaPermissions
import io.evbenor.core.network.info.PluginPermissions
import io.evbenor.core.network.info.PollPermissions
import io.evbenor.core.network.info.VideoPermissions
import io.evbenor.core.network.info.WaitingRoomPermissions
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PresetPermissions
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import meetingserver.MeetingServer
import meetingserver.TokenClaims
import org.robolectric.shadows.ShadowLooper
import java.util.Base64

/** Starts the meeting server stand-in and joins participants to it, as an app would. */
object Meetings {
    /** A host may do everything; an attendee may only chat and needs the host to go on stage. */
    fun preset(name: String, viewType: String, host: Boolean) = ParticipantPreset(
        name, viewType, PresetPermissions(
            canEditDisplayName = host, hiddenParticipant = false, isRecorder = false,
            host = HostPermissions(host, host, host, host, host, host),
            plugins = PluginPermissions(host, true), polls = PollPermissions(host, true, true),
            media = MediaPermissions(
                VideoPermissions(if (host) DyteMediaPermission.ALLOWED else DyteMediaPermission.CAN_REQUEST),
                if (host) DyteMediaPermission.ALLOWED else DyteMediaPermission.NOT_ALLOWED,
            ),
            chat = ChatPermissions(true, host), waitingRoom = WaitingRoomPermissions(host),
            liveStream = LiveStreamPermissions(host), chatChannel = ChatChannelPermissions(true), chatMessage = ChatMessagePermissions(true),
        )
    )

    /**
     * Title, start time and room id are fixed because the tests assert them; the presets are keyed
     * by name, and join's presetName must match one of those keys.
     */
    fun server(viewType: String = "WEBINAR", useHive: Boolean = false, plugins: Map<String, String> = emptyMap()) = MeetingServer(
        "Weekly sync", "2026-12-15T10:00:00Z", "room-uuid-1", useHive,
        mapOf("host" to preset("host", viewType, true), "attendee" to preset("attendee", viewType, false)),
        plugins = plugins,
    ).apply { start() }

    fun token(claims: TokenClaims): String {
        // Produces a three-part, dot-separated JWT-shaped string: an empty JSON header and the
        // JSON claims, both unpadded base64url, followed by a literal third part where a signature
        // would go.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val payload = encoder.encodeToString(Json.encodeToString(TokenClaims.serializer(), claims).toByteArray())
        return "${encoder.encodeToString("{}".toByteArray())}.$payload.unsigned"
    }

    /** Joins as userId with the named preset; a v2 token carries the meeting id. */
    fun join(server: MeetingServer, userId: String, presetName: String, v2: Boolean = true) = runBlocking {
        // A v1 token carries a null meeting id; the display name is always "Name of" followed by
        // the user id.
        val claims = TokenClaims(userId, "Name of $userId", "org-1", presetName, if (v2) "meeting-1" else null)
        // join blocks the calling thread until init returns, so a test can use the container at
        // once.
        ControllerContainer(MeetingInfo(token(claims), MeetingConfig(server.baseUrl), "room-1")).apply { init() }
    }

    /** Retries the check until it holds (or 10 s pass), letting the main looper run in between. */
    fun <T> eventually(check: () -> T): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling the main looper before each attempt runs the callbacks posted to the main
            // thread.
            ShadowLooper.idleMainLooper()
            try {
                return check()
            } catch (e: Throwable) {
                // Any throwable, including a failed assertion, causes a retry until the deadline,
                // and after that the last failure is rethrown. For example, a check that first
                // passes on its third attempt returns after about 40 ms of sleeping.
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(20)
            }
        }
    }
}
