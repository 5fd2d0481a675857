/*
 * Pairs a recording error code with an optional message; the codes cover start and stop failures.
 */
package io.evbenor.core

data class DyteError(val code: PresetEditorErrorCodes, val message: String? = null)

enum class PresetEditorErrorCodes {
    Record_Permission_Not_Given,
    Recording_Start_Exception,
    No_Active_Recording_Found,
    Recording_Stop_Exception,
}
