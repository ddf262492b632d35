package com.normetro.app

/**
 * Canción actual de una estación, con la URL de su carátula (RadioStationManager.fetchNowPlaying)
 */
data class UpdatedNowPlayingResponse(
    val song: SongInfo,
    val duration: Int,
    val timeRemaining: Int,
    val coverUrl: String
)
