/*
 * Platform helpers reached through the container: a fresh random UUID string and the meetingId
 * read from a dot-separated, JWT-style auth token.
 */
package io.evbenor.core.controllers

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Base64
import java.util.UUID

interface IControllerContainer {
    val platformUtilsProvider: PlatformUtilsProvider
}

object PlatformUtilsProvider {
    val platformUtils = PlatformUtils
}

object PlatformUtils {
    val uuid: String
        get() = UUID.randomUUID().toString()

    /**
     * Reads the meetingId claim from the token's payload (its second, base64url part); v1 tokens
     * carry none.
     */
    fun decodeAuthToken(token: String): String? {
        // The token is split on '.' and part 1 is decoded; a token with no '.' throws
        // IndexOutOfBoundsException. The bytes are read with the platform default charset.
        // Example: a payload of {"meetingId":"m1"} returns "m1", and a missing or null claim
        // returns null.
        val payload = String(Base64.getUrlDecoder().decode(token.split(".")[1]))
        return Json.parseToJsonElement(payload).jsonObject["meetingId"]?.jsonPrimitive?.contentOrNull
    }
}
