package com.normetro.app

/**
 * Data class con los datos de oyentes
 */
data class ListenersInfo(
    val current: Int,
    val unique: Int,
    val total: Int
)
