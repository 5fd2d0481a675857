/*
 * Meeting kinds, parsed from a view-type string.
 */
package io.evbenor.core.models

enum class DyteMeetingType {
    GROUP_CALL,
    WEBINAR,
    CHAT;

    companion object {
        /**
         * Needs an exact, case-sensitive match such as "WEBINAR"; any other string throws
         * IllegalArgumentException.
         */
        fun fromViewTypeString(viewType: String): DyteMeetingType = valueOf(viewType)
    }
}
