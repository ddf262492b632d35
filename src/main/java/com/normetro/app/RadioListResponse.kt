package com.normetro.app

// Data class para la lista de radios
data class RadioListResponse(
    val version: Double,
    val last_update: String,
    val radios: List<RadioStation>
)
