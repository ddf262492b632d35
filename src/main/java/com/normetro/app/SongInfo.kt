/*
 * Holds one song's id, display text, artist, title, optional album and art.
 */
package com.normetro.app

data class SongInfo(
    val id: String,
    val text: String,
    val artist: String,
    val title: String,
    val album: String?,
    val art: String
)
