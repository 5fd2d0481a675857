/*
 * Body for ApiClient.uploadLogs, serialized as an object with a "logs" array of strings.
 */
package io.evbenor.core.observability

import kotlinx.serialization.Serializable

@Serializable
data class PostDyteLogs(val logs: List<String>)
