/*
 * Exercises chat between joined participants: text, file and image messages, paged history, and
 * channels, which only a CHAT meeting supports. answer turns callback-style calls into return
 * values. received waits until a chat holds an exact number of messages. Both retry through
 * Meetings.eventually.
 */
package io.evbenor.core.feat

import android.net.Uri
import io.evbenor.core.Meetings
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.listeners.DyteChatEventsListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DyteChatTest {
    /**
     * This is a var because the channel test replaces it with a CHAT server; stop then shuts down
     * whichever server is current.
     */
    private var server = Meetings.server()

    @After
    fun stop() = server.stop()

    /** Waits for the callback, which comes on the main thread (or at once). */
    private fun <T> answer(call: ((T?, String?) -> Unit) -> Unit): Pair<T?, String?> {
        // The callback may fire on the main thread or before the call returns. The atomic holder
        // makes its value visible to the test thread, and eventually keeps idling the main looper
        // until the value is set or ten seconds pass.
        val answer = AtomicReference<Pair<T?, String?>>()
        call { value, error -> answer.set(value to error) }
        return Meetings.eventually { assertNotNull(answer.get()); answer.get() }
    }

    /**
     * The count must match exactly, so more messages than expected fail as well as fewer.
     */
    private fun received(chat: DyteChat, count: Int) = Meetings.eventually { assertEquals(count, chat.getMessages().size); chat.getMessages() }

    @Test
    fun textFileAndImageMessagesReachTheOtherParticipant() {
        val host = Meetings.join(server, "u-host", "host")
        val attendee = Meetings.join(server, "u-att", "attendee")
        val heard = CopyOnWriteArrayList<DyteChatMessage>()
        attendee.chat.addListener(object : DyteChatEventsListener {
            override fun onNewChatMessage(message: DyteChatMessage) { heard.add(message) }
        })
        // The file holds six bytes, and the upload's size and its downloaded bytes are checked
        // against them.
        val file = File.createTempFile("notes", ".txt").apply { writeText("agenda") }

        host.chat.sendTextMessage("hello")
        // Each send is waited for before the next one, which fixes the order in which the three
        // messages arrive.
        received(attendee.chat, 1)
        host.chat.sendFileMessage(Uri.fromFile(file))
        received(attendee.chat, 2)
        // The name checked below for the image message is the file's name, not the second
        // argument.
        @Suppress("DEPRECATION")
        host.chat.sendImageMessage(file.path, "ignored")
        val (text, upload, image) = received(attendee.chat, 3)

        assertEquals(listOf(text, upload, image), heard)
        assertEquals("Name of u-host", text.displayName)
        assertEquals("hello", attendee.chat.toMap()[0]["message"])
        assertEquals(listOf("TEXT", "FILE", "IMAGE"), attendee.chat.toMap().map { it["type"] })
        assertEquals(file.name to 6L, upload.name to upload.size)
        assertArrayEquals("agenda".toByteArray(), URL(upload.link).readBytes())
        assertEquals("IMAGE" to file.name, image.type to image.name)
        // The sender's own chat holds all three messages as well.
        assertEquals(3, received(host.chat, 3).size)
    }

    @Test
    fun messagesComeInPagesBeforeOrAfterATime() {
        val host = Meetings.join(server, "u-host", "host")
        for (i in 1..3) {
            host.chat.sendTextMessage("m$i")
            received(host.chat, i)
            // The pause keeps the three timestamps distinct, so the time bounds below can separate
            // the messages.
            Thread.sleep(5)
        }
        val times = host.chat.getMessages().map { it.time }
        fun page(timestamp: Long, offset: Int, reversed: Boolean) =
            answer { host.chat.getMessages(timestamp, 2, offset, reversed, null, it) }.first!!.let { page -> page.messages.map { it.message } to page.hasMore }

        // With a page size of 2, a reversed page from just after m3 gives m3 and m2 with more
        // left, and offset 2 skips those two and leaves only m1. A reversed page from m2's own
        // time gives only m1, and a forward page from m1's time gives m2 and m3. So both
        // directions exclude a message at the timestamp itself.
        assertEquals(listOf("m3", "m2") to true, page(times[2] + 1, 0, reversed = true))
        assertEquals(listOf("m1") to false, page(times[2] + 1, 2, reversed = true))
        assertEquals(listOf("m1") to false, page(times[1], 0, reversed = true))
        assertEquals(listOf("m2", "m3") to false, page(times[0], 0, reversed = false))
    }

    @Test
    fun channelsOfAChatMeeting() {
        server.stop()
        server = Meetings.server(viewType = "CHAT")
        val host = Meetings.join(server, "u-host", "host")
        val member = Meetings.join(server, "u-att", "attendee")
        val outsider = Meetings.join(server, "u-out", "attendee")

        // The creator is added to the members even though only u-att is listed.
        val created = answer<ChatChannel> { host.chat.createChannel("Team", listOf("u-att"), null, ChatChannel.ChannelVisibility.PRIVATE, false, it) }.first!!
        assertEquals(setOf("u-att", "u-host"), created.memberIds.toSet())
        assertEquals(listOf(created), member.chat.getChannels())
        // A private channel is listed only for its members.
        assertEquals(emptyList<ChatChannel>(), outsider.chat.getChannels())

        val renamed = answer<ChatChannel> { host.chat.updateChannel(created.id, ChatChannelUpdateParams(displayName = "Core team"), it) }.first!!
        assertEquals("Core team" to ChatChannel.ChannelVisibility.PRIVATE, renamed.displayName to renamed.visibility)
        // An unknown id answers with a null value and an error message rather than throwing.
        assertEquals(null to "channel nope not found", answer<ChatChannel> { host.chat.updateChannel("nope", ChatChannelUpdateParams(), it) })

        val members = answer { host.chat.getChannelMembers(created.id, it) }.first!!
        assertEquals(setOf("Name of u-host", "Name of u-att"), members.map { it.name }.toSet())

        host.chat.sendTextMessageToChannel(created.id, "members only")
        val (message) = received(member.chat, 1)
        assertEquals(created.id to "members only", message.channelId to message.message)
        host.chat.sendTextMessage("everyone")
        // The outsider receives the general message but not the channel one, so its count is
        // exactly one.
        assertEquals(listOf("everyone"), received(outsider.chat, 1).map { it.message })
    }

    @Test
    fun channelCallsAnswerNotOfTypeChatInOtherMeetings() {
        val host = Meetings.join(server, "u-host", "host")
        // Outside a CHAT meeting, the channel call answers with an error message and the channel
        // list stays empty.
        assertEquals(null to "meeting not of type CHAT", answer<ChatChannel> { host.chat.createChannel("Team", emptyList(), null, ChatChannel.ChannelVisibility.PUBLIC, false, it) })
        assertEquals(emptyList<ChatChannel>(), host.chat.getChannels())
    }
}
