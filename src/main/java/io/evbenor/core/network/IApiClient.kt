/*
 * Declares the network calls the core makes: room and participant data, presets, ICE servers,
 * recording, plugins, live stream, log upload and IP lookups. Every suspend method is marked
 * @Throws(Exception::class), so failures reach callers, Java ones included, as exceptions. Three
 * calls instead return nullable types, so callers must handle a null result. The base URL and the
 * underlying Ktor HttpClient are also exposed.
 */
package io.evbenor.core.network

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

interface IApiClient {

    @Throws(Exception::class)
    suspend fun getRoomNodeData(): MeetingSessionInfo

    @Throws(Exception::class)
    suspend fun getParticipantInfo(): ParticipantInfo

    @Throws(Exception::class)
    suspend fun getUserPreset(): UserPresetDataWrapper?

    @Throws(Exception::class)
    suspend fun getICEServers(): IceServersWrapper

    @Throws(Exception::class)
    suspend fun startRecording(): RecordingInfo

    /**
     * The argument has the same RecordingInfo type that startRecording and getActiveRecording
     * return.
     */
    @Throws(Exception::class)
    suspend fun stopRecording(recordingInfo: RecordingInfo)

    /**
     * Unlike startRecording, the result is nullable, so callers must handle null.
     */
    @Throws(Exception::class)
    suspend fun getActiveRecording(): RecordingInfo?

    @Throws(Exception::class)
    suspend fun getPlugins(): MultiplePluginResponse

    @Throws(Exception::class)
    suspend fun getPluginDetails(pluginId: String): PluginResponse

    /**
     * Takes a plugin base URL, not the plugin id that getPluginDetails and authorizePlugin take.
     */
    @Throws(Exception::class)
    suspend fun getPluginConfig(pluginBaseUrl: String): PluginConfigResponse

    @Throws(Exception::class)
    suspend fun authorizePlugin(pluginId: String): PluginAuthResponse

    @Throws(Exception::class)
    suspend fun uploadLogs(logs: PostDyteLogs)

    @Throws(Exception::class)
    suspend fun getLiveStreamUrl(): String

    @Throws(Exception::class)
    suspend fun startLiveStream()

    @Throws(Exception::class)
    suspend fun stopLiveStream()

    @Throws(Exception::class)
    suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload?

    fun getApiBaseUrl() : String

    fun getClient() : HttpClient
}
