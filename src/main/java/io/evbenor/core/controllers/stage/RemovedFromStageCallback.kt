/*
 * Function object calling onRemovedFromStage on a stage listener; removedFromStage emits it after
 * both status updates.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Stateless, so one shared instance serves every removal notice.
 */
internal object RemovedFromStageCallback :
    (DyteStageEventListener) -> Unit {
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onRemovedFromStage()
    }
}
