/*
 * Media browser service that streams one station at a time through a MediaPlayer and publishes the
 * result on a MediaSessionCompat. Session callbacks for play by id, pause, stop and skip are
 * carried out with playStation, releasePlayer and updatePlaybackState. These share mediaPlayer and
 * currentStation. Every reported state carries the current station id as its active queue item id.
 * The browse tree is a single flat list of playable station items. The service moves into the
 * foreground only once a start command arrives, and the notification is refreshed after that.
 */
package com.normetro.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * Plays the stations through a media session. Media ids and active queue item ids are station ids,
 * which is what MainActivity and PlayerActivity read.
 */
class RadioPlaybackService : MediaBrowserServiceCompat() {

    companion object {
        private const val TAG = "RadioPlaybackService"
        private const val CHANNEL_ID = "radio_playback"
        private const val NOTIFICATION_ID = 1
    }

    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Null when nothing is loaded; each playStation call replaces it with a new instance.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var currentStation: RadioStation? = null
    /**
     * Set by onStartCommand and cleared by onStop. playStation reposts the notification only while
     * it is set.
     */
    private var isForeground = false

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(this, TAG)
        mediaSession.setCallback(sessionCallback)
        // Publishing the token in onCreate lets connecting MediaBrowserCompat clients build their
        // controllers from it.
        sessionToken = mediaSession.sessionToken
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // Ids are compared as strings against station.id.toString(). An unknown or null id
            // plays nothing and leaves the state as it was.
            val station = RadioStationManager.currentStations.find { it.id.toString() == mediaId }
            if (station != null) playStation(station)
        }

        override fun onPause() {
            // The player is paused only if it is actually playing, but the session reports PAUSED
            // either way.
            if (mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() {
            // Releases the player, reports STOPPED, deactivates the session, and then drops the
            // foreground status with its notification before stopping the service.
            releasePlayer()
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
            mediaSession.isActive = false
            stopForeground(true)
            isForeground = false
            stopSelf()
        }

        override fun onSkipToNext() = skipBy(1)

        override fun onSkipToPrevious() = skipBy(-1)
    }

    // Wraps around at either end of the list.
    private fun skipBy(offset: Int) {
        val stations = RadioStationManager.currentStations
        if (stations.isEmpty()) return
        // Example with five stations: from index 0, -1 gives (0-1+5)%5 = 4, the last station. From
        // index 4, +1 gives 0. Adding the size keeps the sum non-negative, because % of a negative
        // number is negative. If the current station isn't listed, the index is -1, so next gives
        // index 0 and previous gives index 3.
        val index = stations.indexOfFirst { it.id == currentStation?.id }
        playStation(stations[(index + offset + stations.size) % stations.size])
    }

    private fun playStation(station: RadioStation) {
        // currentStation is set first, so every state reported during this call already carries
        // the new station id.
        currentStation = station
        // The old player is released before the new one is built, so only one stream plays at a
        // time.
        releasePlayer()
        mediaSession.isActive = true
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.id.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.name)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.description)
                .build()
        )
        // Once in the foreground, the notification is reposted with the new station's name. Before
        // that, onStartCommand builds it.
        if (isForeground) {
            getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification())
        }
        // BUFFERING lasts until the prepared listener reports PLAYING.
        updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)

        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        // prepareAsync returns at once, and this listener starts playback when the stream is
        // ready.
        player.setOnPreparedListener {
            it.start()
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
        }
        player.setOnErrorListener { _, what, extra ->
            Log.e(TAG, "Error del reproductor: $what / $extra")
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
            // Returning true marks the error as handled, so MediaPlayer does not also call a
            // completion listener.
            true
        }
        try {
            player.setDataSource(station.stream_url)
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "No se pudo abrir ${station.stream_url}", e)
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
        }
    }

    private fun releasePlayer() {
        // Clearing the field after release makes later releasePlayer calls and the pause check
        // no-ops.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Every state advertises the same five actions. The position is unknown and the speed is 1.
     */
    private fun updatePlaybackState(state: Int) {
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .setActiveQueueItemId(currentStation?.id?.toLong() ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
                .build()
        )
    }

    private fun buildNotification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_launcher_tr)
        .setContentTitle(currentStation?.name ?: getString(R.string.app_name))
        .setContentText(currentStation?.description)
        .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.sessionToken))
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .build()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForegroundService requires this call shortly after the start.
        startForeground(NOTIFICATION_ID, buildNotification())
        isForeground = true
        // START_NOT_STICKY: the system does not recreate the service after it is killed.
        return START_NOT_STICKY
    }

    /**
     * Every client is accepted and gets the same root.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // parentId is ignored: any parent returns the whole current station list as playable items
        // whose media ids are the station ids.
        result.sendResult(RadioStationManager.currentStations.map { station ->
            MediaBrowserCompat.MediaItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId(station.id.toString())
                    .setTitle(station.name)
                    .setSubtitle(station.description)
                    .build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            )
        }.toMutableList())
    }

    override fun onDestroy() {
        releasePlayer()
        // The player is released before the session it reports to.
        mediaSession.release()
        super.onDestroy()
    }
}
