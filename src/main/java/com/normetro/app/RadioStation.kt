/*
 * Holds one radio station: an integer id, a display name, stream and logo URLs, and an optional
 * description and string-keyed metadata map that both default to null. RadioListResponse carries a
 * list of these, and the companion offers a fixed list of four sample stations whose metadata uses
 * "color" hex strings and "genre" labels.
 */
package com.normetro.app

// Data class para cada radio
data class RadioStation(
    val id: Int,
    val name: String,
    val stream_url: String,
    val logo_url: String,
    val description: String? = null,
    val metadata: Map<String, String>? = null
) {
    /**
     * sampleStations is built once, on first access to the companion, as a read-only list with ids
     * 1 to 4. Every sample sets both optional fields, so only stations built elsewhere can have a
     * null description or metadata.
     */
    companion object {
        // Estaciones de ejemplo
        val sampleStations = listOf(
            RadioStation(
                id = 1,
                name = "Sublime 2.0",
                stream_url = "https://stream.radio.example:8000/radio.mp3",
                logo_url = "https://radio.example/app_player/logos/sublime.png",
                description = "La Radio de las baladas y el amor",
                metadata = mapOf("color" to "#FF6B6B", "genre" to "Baladas")
            ),
            RadioStation(
                id = 2,
                name = "GrandiosaRadio",
                stream_url = "https://stream.radio.example:8010/radio.mp3",
                logo_url = "https://radio.example/app_player/logos/grandiosa.png",
                description = "La Grandiosa",
                metadata = mapOf("color" to "#4ECDC4", "genre" to "Variedad, Pop, Clasica")
            ),
            RadioStation(
                id = 3,
                name = "QuisqueyaMania",
                stream_url = "https://stream.radio.example:8050/radio.mp3",
                logo_url = "https://radio.example/app_player/logos/quisqueya.png",
                description = "La mejor M\u00fasica Dominicana",
                metadata = mapOf("color" to "#FFD166", "genre" to "Tropical y variada")
            ),
            RadioStation(
                id = 4,
                name = "Bachata 3.1",
                stream_url = "https://stream.radio.example:8020/radio.mp3",
                logo_url = "https://radio.example/app_player/logos/bachata.png",
                description = "La Radio del Amargue",
                metadata = mapOf("color" to "#06D6A0", "genre" to "Bachata")
            )
        )
    }
}
