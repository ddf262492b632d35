/*
 * Loads the radio station list and the current track of one station over HTTP, decoding the JSON
 * replies with Gson. Both fetch functions run their blocking calls on the IO dispatcher. Instead
 * of throwing, they return an empty list or null when the request fails, the body is empty or
 * parsing raises. fetchNowPlaying picks one station's entry out of the array the endpoint returns
 * and adds a cover lookup URL built from the song's artist and title. currentStations is a public
 * mutable holder that neither fetch function reads or writes.
 */
package com.normetro.app

import androidx.media3.common.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class RadioStationManager {
    companion object {
        private const val JSON_URL = "https://radio-host.example/app_player/radio_list.json"
        private const val NOW_PLAYING_API_URL = "https://api.radio-host.example/api/nowplaying/"

        private const val COVER_API_URL = "https://radio-host.example/cover_api.php"
        private const val TAG = "RadioStationManager"
        
        var currentStations = listOf<RadioStation>()       
        
        /**
         * One client is shared by every call so connections can be reused. Connect and read each
         * give up after 10 seconds, and the resulting exception ends in the callers' catch blocks.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        /**
         * execute() blocks, so the whole body runs on Dispatchers.IO. Only a successful response
         * with a non-empty body returns the parsed list. A non-2xx code or an empty body falls
         * through to the error log, and any exception (network, timeout, malformed JSON) is
         * caught; both paths yield an empty list.
         */
        suspend fun fetchStations(): List<RadioStation> = withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Fetching stations from: $JSON_URL with OkHttp")
                val request = Request.Builder().url(JSON_URL).build()
                val response = client.newCall(request).execute()
                
                if (response.isSuccessful) {
                    val jsonString = response.body?.string()
                    if (!jsonString.isNullOrEmpty()) {
                        val gson = Gson()
                        val radioList = gson.fromJson(jsonString, RadioListResponse::class.java)
                        Log.d(TAG, "Loaded ${radioList.radios.size} stations")
                        return@withContext radioList.radios
                    }
                }
                Log.e(TAG, "Failed to fetch stations: Code ${response.code}")
                response.close()
                emptyList()
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching stations", e)
                emptyList()
            }
        }

        /**
         * Requests the whole now-playing array and filters it locally by station id. Returns null
         * when no entry matches, when the matched entry has no nowPlaying, when the request fails,
         * or when any exception is thrown.
         */
        suspend fun fetchNowPlaying(stationId: Int): UpdatedNowPlayingResponse? = withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(NOW_PLAYING_API_URL).build()
                val response = client.newCall(request).execute()
                
                if (response.isSuccessful) {
                    val jsonString = response.body?.string()
                    if (!jsonString.isNullOrEmpty()) {
                        val gson = Gson()
                        val responses = gson.fromJson(jsonString, Array<NowPlayingResponse>::class.java)
                        return@withContext responses.find { it.station.id == stationId }?.let { stationData ->
                            stationData.nowPlaying?.let { nowPlaying ->
                                val coverUrl = "$COVER_API_URL?artist=${java.net.URLEncoder.encode(nowPlaying.song.artist, "UTF-8")}&title=${java.net.URLEncoder.encode(nowPlaying.song.title, "UTF-8")}"
                                UpdatedNowPlayingResponse(
                                    song = nowPlaying.song,
                                    duration = nowPlaying.duration,
                                    timeRemaining = nowPlaying.timeRemaining,
                                    coverUrl = coverUrl
                                )
                            }
                        }
                    }
                }
                response.close()
                null
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching now playing for station $stationId: ${e.message}")
                null
            }
        }
    }
}
