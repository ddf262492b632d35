package com.normetro.app

import com.google.gson.annotations.SerializedName

/**
 * Data class con el estado de transmisión en vivo
 */
data class LiveInfo(
    @SerializedName("is_live") val isLive: Boolean,
    @SerializedName("streamer_name") val streamerName: String
)
