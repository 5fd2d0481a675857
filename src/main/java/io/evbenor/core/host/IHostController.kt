/*
 * Host controls over other peers, addressed by peer id. Every method is suspending.
 */
package io.evbenor.core.host

interface IHostController {
    suspend fun muteAudio(id: String)

    suspend fun muteVideo(id: String)

    suspend fun pinPeer(id: String)

    suspend fun unpinPeer()

    suspend fun kickPeer(id: String)
}
