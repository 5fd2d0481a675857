/*
 * Small JSON reply models for ApiClient: the ICE server list, a peer's IP, the plugin list and
 * details, plugin config and the plugin authorization token.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class IceServersWrapper(val iceServers: List<IceServer>)

@Serializable
data class IceServer(val urls: String)

@Serializable
data class IpDetailsResponsePayload(val ip: String)

@Serializable
data class MultiplePluginResponse(val plugins: List<PluginResponse>)

@Serializable
data class PluginResponse(val id: String, val name: String, val baseURL: String)

@Serializable
data class PluginConfigResponse(val name: String)

@Serializable
data class PluginAuthResponse(val token: String)
