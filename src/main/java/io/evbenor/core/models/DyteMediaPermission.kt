/*
 * Three-way media permission. A v1 preset that leaves one out falls back to NOT_ALLOWED.
 */
package io.evbenor.core.models

enum class DyteMediaPermission {
    ALLOWED,
    NOT_ALLOWED,
    CAN_REQUEST,
}
