package com.normetro.app.stubs

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.normetro.app.RadioListResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-in for radio-host.example and api.radio-host.example, which can't be reached here. stubs/hosts
 * points both names at 127.0.0.1, where this serves HTTPS on 443 with stubs/radio-host.p12 (the tests' JVM
 * trusts it: see surefire's argLine). It serves the files under stubs/site (station list, logos, covers),
 * /api/nowplaying/ computed from stubs/playlists.json and the clock (each playlist loops from the epoch), and
 * /cover_api.php?artist=&title=, the cover of a song it knows or 404.
 */
object StandInServer {
    class Track(val artist: String, val title: String, val album: String, val duration: Int, val art: String)

    private val site = File("stubs/site")
    val stations = Gson().fromJson(File(site, "app_player/radio_list.json").readText(), RadioListResponse::class.java).radios
    private val playlists: Map<Int, List<Track>> = Gson().fromJson(
        File("stubs/playlists.json").readText(), object : TypeToken<Map<Int, List<Track>>>() {}.type
    )
    var clock: () -> Long = System::currentTimeMillis
    private var server: HttpsServer? = null

    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/radio-host.p12").inputStream().use { load(it, password) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        val uri = it.requestURI
        when (uri.path) {
            "/api/nowplaying/" -> send(it, 200, Gson().toJson(nowPlaying()).toByteArray())
            "/cover_api.php" -> {
                val query = uri.rawQuery.orEmpty().split("&").associate { pair ->
                    pair.substringBefore("=") to URLDecoder.decode(pair.substringAfter("="), "UTF-8")
                }
                val track = playlists.values.flatten().find { t -> t.artist == query["artist"] && t.title == query["title"] }
                sendFile(it, track?.art)
            }
            else -> sendFile(it, uri.path)
        }
    }

    private fun sendFile(exchange: HttpExchange, path: String?) {
        val file = path?.let { File(site, it) }
        if (file == null || !file.isFile || !file.canonicalPath.startsWith(site.canonicalPath)) send(exchange, 404, ByteArray(0))
        else send(exchange, 200, file.readBytes())
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** Every station with a playlist, as the now-playing API lists them. */
    fun nowPlaying() = playlists.map { (id, tracks) ->
        var position = (clock() / 1000 % tracks.sumOf { it.duration }).toInt()
        var index = 0
        while (position >= tracks[index].duration) position -= tracks[index++].duration
        fun song(offset: Int) = tracks[(index + offset + tracks.size) % tracks.size].let { t ->
            mapOf("id" to "${t.album}-${t.title}", "text" to "${t.artist} - ${t.title}", "artist" to t.artist,
                "title" to t.title, "album" to t.album, "art" to "https://radio-host.example${t.art}")
        }
        mapOf(
            "station" to mapOf("id" to id, "name" to stations.first { it.id == id }.name),
            "now_playing" to mapOf("song" to song(0), "duration" to tracks[index].duration,
                "time_remaining" to tracks[index].duration - position),
            "next_song" to song(1),
            "history" to (1 until tracks.size).map { song(-it) }
        )
    }
}
