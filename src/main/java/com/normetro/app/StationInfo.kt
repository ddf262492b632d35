/*
 * Pairs a station's numeric id with its display name.
 */
package com.normetro.app

data class StationInfo(val id: Int, val name: String)
