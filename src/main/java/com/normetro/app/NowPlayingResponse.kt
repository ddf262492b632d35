package com.normetro.app

import com.google.gson.annotations.SerializedName

/**
 * Data class principal para la respuesta de "now playing"
 */
data class NowPlayingResponse(
    val station: StationInfo,
    @SerializedName("now_playing") val nowPlaying: NowPlayingInfo,
    @SerializedName("next_song") val nextSong: SongInfo?,
    val listeners: ListenersInfo,
    val live: LiveInfo,
    val history: List<SongInfo>
)
