/*
 * Covers how a v1 preset becomes participant permissions. It also checks the mapping of the
 * socket's stage type onto StageStatus.
 */
package io.evbenor.core.network.info

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.UserPreset
import io.evbenor.core.network.models.UserPresetData
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import socket.room.StageType

class SelfPermissionsTest {
    private fun v1(permissions: UserPresetPermissions?) =
        SelfPermissions.getParticipantPermissionsFromV1(UserPresetDataWrapper(UserPresetData(UserPreset(permissions))))

    @Test
    fun aV1PresetDeniesWhatItLeavesOutAndNeedsItsPermissions() {
        // Only canRecord and audio are set; every permission the preset leaves out must come back
        // as denied.
        val permissions = v1(UserPresetPermissions(canRecord = true, produceAudio = DyteMediaPermission.ALLOWED))
        assertTrue(permissions.canRecord())
        assertFalse(permissions.canDoParticipantHostControls())
        assertEquals(DyteMediaPermission.NOT_ALLOWED, permissions.media.video.permission)
        assertTrue(permissions.canPublishAudio(StageStatus.OFF_STAGE))
        // Video stays off while the request is pending, but ON_STAGE permits publishing even
        // though the video permission is NOT_ALLOWED.
        assertFalse(permissions.canPublishVideo(StageStatus.REQUESTED_TO_JOIN_STAGE))
        assertTrue(permissions.canPublishVideo(StageStatus.ON_STAGE))
        assertEquals(null, permissions.chatChannel)

        // A preset without a permissions block is rejected with IllegalArgumentException rather
        // than defaulted.
        assertThrows(IllegalArgumentException::class.java) { v1(null) }
    }

    @Test
    fun everyStageTypeMapsToItsStatus() {
        // The expected list follows the declaration order of StageType.values(), so adding or
        // reordering a StageType value breaks this test.
        assertEquals(
            listOf(
                StageStatus.OFF_STAGE, StageStatus.ON_STAGE, StageStatus.ACCEPTED_TO_JOIN_STAGE,
                StageStatus.REQUESTED_TO_JOIN_STAGE, StageStatus.REJECTED_TO_JOIN_STAGE,
            ),
            StageType.values().map { StageStatus.fromStageType(it) }
        )
    }
}
