/*
 * Builds a MetaController from a token with or without a meeting id and checks what init derives
 * from it.
 */
package io.evbenor.core.controllers

import io.evbenor.core.Meetings
import meetingserver.TokenClaims
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaControllerTest {
    private fun initMeta(meetingId: String?): Pair<MeetingInfo, MetaController> {
        val token = Meetings.token(TokenClaims("u-1", "Ann", "org-1", "host", meetingId))
        // No server is started for this test; the config points at a local port.
        val info = MeetingInfo(token, MeetingConfig("http://127.0.0.1:1"), "room-1")
        // The MeetingInfo is returned as well, because init writes the decoded meeting id into it.
        return info to MetaController(info, ControllerContainer(info)).apply { init() }
    }

    @Test
    fun initDecodesTheMeetingIdOfAV2TokenOnly() {
        val (v2Info, v2) = initMeta("meeting-42")
        assertEquals("meeting-42", v2Info.meetingId)
        assertTrue(v2.isV2AuthToken())

        val (v1Info, v1) = initMeta(null)
        assertNull(v1Info.meetingId)
        assertFalse(v1.isV2AuthToken())
        // Without a meeting id in the token, the room name serves as the meeting id.
        assertEquals("room-1", v1.getMeetingId())
    }
}
