package com.normetro.app

import com.google.gson.annotations.SerializedName

/**
 * Data class con la canción que suena ahora
 */
data class NowPlayingInfo(
    val song: SongInfo,
    val duration: Int,
    @SerializedName("time_remaining") val timeRemaining: Int
)
