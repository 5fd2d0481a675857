/*
 * The stage API shared by the hive and room-node implementations. It emits stage events, listens
 * to InternalEvents, and holds the pending access requests that subclasses fill.
 * ControllerContainer calls setupEvents once before registering it on internalEvents.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CopyOnWriteArrayList

/**
 * self is only a constructor argument here; this class does not store it.
 */
abstract class BaseStageController(
    self: DyteSelfParticipant,
    protected val scope: CoroutineScope,
) : EventEmitter<DyteStageEventListener>(), InternalEvents {
    /**
     * A mutable list that code in this module writes. accessRequests returns this same live list,
     * typed read-only.
     */
    internal val _accessRequests = CopyOnWriteArrayList<DyteJoinedMeetingParticipant>()

    val accessRequests: List<DyteJoinedMeetingParticipant>
        get() = _accessRequests

    abstract val viewers: List<DyteJoinedMeetingParticipant>

    abstract fun setupEvents()

    abstract suspend fun requestAccess()

    abstract suspend fun cancelRequestAccess()

    abstract suspend fun join()

    abstract suspend fun leave()

    abstract suspend fun kick(id: String)

    abstract suspend fun grantAccess(id: String)

    abstract suspend fun grantAccessAll()

    abstract suspend fun denyAccess(id: String)

    abstract suspend fun denyAccessAll()
}
