/*
 * REST client for the meeting, preset, ICE, recording, plugin, log, IP and live-stream endpoints.
 * One Ktor CIO client is built when the instance is made and shared by all calls, and getClient
 * hands it out with WebSockets installed so it can open socket sessions. JSON replies are decoded
 * with kotlinx serialization into the network models.
 */
package io.evbenor.core.network

import io.evbenor.core.controllers.MeetingInfo
import io.evbenor.core.network.info.MeetingSessionInfo
import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginConfigResponse
import io.evbenor.core.network.models.PluginResponse
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.observability.PostDyteLogs
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Each call is one request to the configured server, sent with the meeting's token; a reply that
 * is not a success throws.
 */
class ApiClient(meetingInfo: MeetingInfo) : IApiClient {
    /**
     * Read once, at construction. Every path below is appended to it, except the plugin config
     * request.
     */
    private val baseUrl = meetingInfo.config.baseUrl

    private val client = HttpClient(CIO) {
        // expectSuccess makes any non-2xx status throw a Ktor response exception instead of
        // returning, so callers see failures only as exceptions.
        expectSuccess = true
        // ignoreUnknownKeys lets the server add fields without breaking decoding. A required field
        // that is missing still throws.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        install(WebSockets)
        // The defaultRequest block runs for every request and reads meetingInfo.authToken each
        // time, so requests to pluginBaseUrl carry the bearer header as well.
        defaultRequest { bearerAuth(meetingInfo.authToken) }
    }

    override suspend fun getRoomNodeData(): MeetingSessionInfo = client.get("$baseUrl/room").body()

    override suspend fun getParticipantInfo(): ParticipantInfo = client.get("$baseUrl/participant").body()

    override suspend fun getUserPreset(): UserPresetDataWrapper = client.get("$baseUrl/preset").body()

    override suspend fun getICEServers(): IceServersWrapper = client.get("$baseUrl/ice-servers").body()

    /**
     * POST with no body. The reply decodes into RecordingInfo, whose id stopRecording later puts
     * in its path.
     */
    override suspend fun startRecording(): RecordingInfo = client.post("$baseUrl/recordings").body()

    override suspend fun stopRecording(recordingInfo: RecordingInfo) {
        // The response body is ignored; only the status counts, and a non-2xx status throws.
        client.post("$baseUrl/recordings/${recordingInfo.id}/stop")
    }

    /**
     * Throws when no recording is active: the server answers not found.
     */
    override suspend fun getActiveRecording(): RecordingInfo = client.get("$baseUrl/recordings/active").body()

    override suspend fun getPlugins(): MultiplePluginResponse = client.get("$baseUrl/plugins").body()

    override suspend fun getPluginDetails(pluginId: String): PluginResponse = client.get("$baseUrl/plugins/$pluginId").body()

    /**
     * Takes a full plugin base URL rather than a path under baseUrl, and appends "/config.json" to
     * it.
     */
    override suspend fun getPluginConfig(pluginBaseUrl: String): PluginConfigResponse = client.get("$pluginBaseUrl/config.json").body()

    override suspend fun authorizePlugin(pluginId: String): PluginAuthResponse = client.post("$baseUrl/plugins/$pluginId/authorize").body()

    override suspend fun uploadLogs(logs: PostDyteLogs) {
        client.post("$baseUrl/logs") {
            // The JSON content type is set before setBody, so ContentNegotiation serializes
            // PostDyteLogs, for example as {"logs":["a","b"]}.
            contentType(ContentType.Application.Json)
            setBody(logs)
        }
    }

    /**
     * Reads the raw body as text instead of decoding JSON, so the URL comes back exactly as the
     * server sent it.
     */
    override suspend fun getLiveStreamUrl(): String = client.get("$baseUrl/livestream").bodyAsText()

    override suspend fun startLiveStream() {
        client.post("$baseUrl/livestream/start")
    }

    override suspend fun stopLiveStream() {
        client.post("$baseUrl/livestream/stop")
    }

    override suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload = client.get("$baseUrl/peers/$peerId/ip").body()

    override fun getApiBaseUrl() = baseUrl

    override fun getClient() = client
}
