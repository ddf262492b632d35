/*
 * Full-screen player that follows and drives RadioPlaybackService through its media session.
 * onCreate wires the views and transport buttons and builds a MediaBrowserCompat, and onStart
 * connects it. On connection, a controller is attached to the activity, and its callback keeps the
 * play/pause icon and the station texts in step with the session. When the metadata names a
 * station other than the one shown, loadNowPlaying fetches that station's song on an IO coroutine.
 * It then posts the title, artist, remaining time and cover on the main thread, dropping answers
 * that arrive for a station no longer shown.
 */
package com.normetro.app

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reproductor completo: la estación que suena, su canción actual con carátula y los controles.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * Holds the station whose song fields are on screen, and is null until the first usable
     * metadata arrives. The play button also uses it to choose what to restart.
     */
    private var shownStationId: Int? = null

    private lateinit var backgroundImageView: ImageView
    private lateinit var albumArt: ImageView
    private lateinit var songTitle: TextView
    private lateinit var artistName: TextView
    private lateinit var tvTimer: TextView
    private lateinit var playerStationName: TextView
    private lateinit var playerStationDescription: TextView
    private lateinit var playerPlayPauseButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        backgroundImageView = findViewById(R.id.backgroundImageView)
        albumArt = findViewById(R.id.albumArt)
        songTitle = findViewById(R.id.songTitle)
        artistName = findViewById(R.id.artistName)
        tvTimer = findViewById(R.id.tvTimer)
        playerStationName = findViewById(R.id.playerStationName)
        playerStationDescription = findViewById(R.id.playerStationDescription)
        playerPlayPauseButton = findViewById(R.id.playerPlayPauseButton)

        findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }

        // Same rules as the mini player in MainActivity.
        playerPlayPauseButton.setOnClickListener {
            // The controller is null until connectionCallback runs, so taps before the connection
            // fall through and do nothing.
            val mediaController = MediaControllerCompat.getMediaController(this)
            // Buffering, error and any other state go to else, so the tap is ignored.
            when (mediaController?.playbackState?.state) {
                PlaybackStateCompat.STATE_PLAYING -> mediaController.transportControls.pause()
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> {
                    // A paused or stopped station is restarted from its media id rather than
                    // resumed. With nothing shown yet, the first listed station is used, and with
                    // an empty list nothing happens.
                    val stationId = shownStationId ?: RadioStationManager.currentStations.firstOrNull()?.id
                    stationId?.let { mediaController.transportControls.playFromMediaId(it.toString(), null) }
                }
                else -> {}
            }
        }

        findViewById<ImageButton>(R.id.playerPreviousButton).setOnClickListener {
            MediaControllerCompat.getMediaController(this)?.transportControls?.skipToPrevious()
        }

        findViewById<ImageButton>(R.id.playerNextButton).setOnClickListener {
            MediaControllerCompat.getMediaController(this)?.transportControls?.skipToNext()
        }

        // connectionCallback is declared further down, but property initializers run during
        // construction, before onCreate, so it is already set here.
        mediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(this, RadioPlaybackService::class.java),
            connectionCallback,
            null
        )
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity comes back to the foreground, while only onDestroy
        // disconnects, so connect is called only when not already connected.
        if (!mediaBrowser.isConnected) {
            mediaBrowser.connect()
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The session token is available from the browser only after the connection, which is
            // why the controller is built here.
            val mediaController = MediaControllerCompat(this@PlayerActivity, mediaBrowser.sessionToken)
            MediaControllerCompat.setMediaController(this@PlayerActivity, mediaController)
            mediaController.registerCallback(controllerCallback)
            // The controller callback reports only later changes, so the current state and
            // metadata are applied once by hand.
            updateUiFromPlaybackState(mediaController.playbackState)
            updateUiFromMetadata(mediaController.metadata)
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = updateUiFromPlaybackState(state)

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = updateUiFromMetadata(metadata)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is unregistered so that later session changes don't reach this activity's
        // views after destruction.
        MediaControllerCompat.getMediaController(this)?.unregisterCallback(controllerCallback)
        mediaBrowser.disconnect()
    }

    private fun updateUiFromPlaybackState(state: PlaybackStateCompat?) {
        // Every state other than playing, null included, shows the play icon.
        val icon = if (state?.state == PlaybackStateCompat.STATE_PLAYING) R.drawable.ic_pause_white else R.drawable.ic_play_white
        playerPlayPauseButton.setImageResource(icon)
    }

    private fun updateUiFromMetadata(metadata: MediaMetadataCompat?) {
        // The media id carries the station id as text, as the service sets it. With no metadata or
        // no id the method returns, and a non-numeric id makes toInt throw.
        val stationId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toInt() ?: return
        // A station missing from the current list leaves the screen unchanged.
        val station = RadioStationManager.currentStations.find { it.id == stationId } ?: return
        playerStationName.text = station.name
        playerStationDescription.text = station.description
        // The names refresh on every metadata update, but the fetch runs only on a change of
        // station, so repeated metadata for the same station doesn't fetch again.
        if (stationId != shownStationId) {
            shownStationId = stationId
            loadNowPlaying(stationId)
        }
    }

    private fun loadNowPlaying(stationId: Int) {
        // This scope is not tied to the activity, so the answer can come after the screen is gone;
        // the checks on the main thread cover that case.
        CoroutineScope(Dispatchers.IO).launch {
            val nowPlaying = RadioStationManager.fetchNowPlaying(stationId)

            withContext(Dispatchers.Main) {
                // A null answer, or one for a station no longer shown, leaves the song fields as they are.
                if (nowPlaying == null || stationId != shownStationId || isDestroyed) return@withContext
                songTitle.text = nowPlaying.song.title
                artistName.text = nowPlaying.song.artist
                // Example: 113 seconds remaining shows "1:53", and 127 shows "2:07".
                tvTimer.text = "%d:%02d".format(nowPlaying.timeRemaining / 60, nowPlaying.timeRemaining % 60)
                // The same cover is loaded twice. The sharp copy goes into albumArt, with
                // ic_artwork shown while loading or on failure, and the blurred copy goes into the
                // background with no placeholder.
                Glide.with(this@PlayerActivity)
                    .load(nowPlaying.coverUrl)
                    .placeholder(R.drawable.ic_artwork)
                    .error(R.drawable.ic_artwork)
                    .into(albumArt)
                Glide.with(this@PlayerActivity)
                    .load(nowPlaying.coverUrl)
                    .transform(BlurTransformation(this@PlayerActivity))
                    .into(backgroundImageView)
            }
        }
    }
}
