// Stand-in for the media library's video track: the SDK only holds and hands on tracks, the device-side renderer draws them.
package io.evbenor.webrtc

class VideoStreamTrack
