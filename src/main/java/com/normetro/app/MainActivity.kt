/*
 * Shows a list of radio stations fetched in the background and lets the user play or pause a
 * station by tapping its card, with a mini player that mirrors the playback service's state. A
 * MediaBrowserCompat connects to RadioPlaybackService when the activity starts. Once connected, it
 * installs a MediaControllerCompat on the activity, and every button and callback reaches playback
 * through MediaControllerCompat.getMediaController(this); until then those transport calls are
 * skipped by the safe calls. Controller callbacks drive the mini player, the highlighted card and
 * the background gradient. currentPlayingStation is shared by the card click, the metadata
 * callback and station loading, and the fetched list is shared through
 * RadioStationManager.currentStations.
 */
package com.normetro.app

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
    }

    private lateinit var rvStations: RecyclerView
    private lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * Last station the user picked or that metadata or playback state reported. It is not cleared
     * on pause, so the mini player's play button can resume it, and updateUiFromMetadata uses its
     * logo_url when metadata has no album art.
     */
    private var currentPlayingStation: RadioStation? = null
    /**
     * Handle of the station fetch coroutine, kept only so onDestroy can cancel it.
     */
    private var stationsJob: Job? = null

    private lateinit var miniPlayerContainer: ConstraintLayout
    private lateinit var miniPlayerStationLogo: ImageView
    private lateinit var miniPlayerStationName: TextView
    private lateinit var miniPlayerStationDescription: TextView
    private lateinit var miniPlayerPlayPauseButton: ImageButton
    private lateinit var miniPlayerPreviousButton: ImageButton
    private lateinit var miniPlayerNextButton: ImageButton
    private lateinit var miniPlayerLoading: ProgressBar
    private lateinit var mainRootLayout: ConstraintLayout

    private lateinit var stationAdapter: StationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Instalar la pantalla de inicio antes de super.onCreate
        installSplashScreen()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val btnExitApp = findViewById<ImageButton>(R.id.btnExitApp)
        btnExitApp.setOnClickListener {
            showExitConfirmation()
        }

        val btnMenu = findViewById<ImageButton>(R.id.btnMenu)
        btnMenu.setOnClickListener { view ->
            showPopupMenu(view)
        }

        rvStations = findViewById(R.id.rvStations)
        miniPlayerContainer = findViewById(R.id.miniPlayerContainer)
        miniPlayerStationLogo = findViewById(R.id.miniPlayerStationLogo)
        miniPlayerStationName = findViewById(R.id.miniPlayerStationName)
        miniPlayerStationDescription = findViewById(R.id.miniPlayerStationDescription)
        miniPlayerPlayPauseButton = findViewById(R.id.miniPlayerPlayPauseButton)
        miniPlayerPreviousButton = findViewById(R.id.miniPlayerPreviousButton)
        miniPlayerNextButton = findViewById(R.id.miniPlayerNextButton)
        miniPlayerLoading = findViewById(R.id.miniPlayerLoading)
        mainRootLayout = findViewById(R.id.mainRootLayout)

        rvStations.layoutManager = LinearLayoutManager(this)

        // A card tap toggles playback. The station counts as playing only if the controller's
        // active queue item id equals station.id and the state is exactly PLAYING. Example:
        // station 7 is playing, so tapping card 7 pauses it and tapping card 3 starts station 3.
        // While station 7 is buffering, tapping card 7 sends the play request again.
        stationAdapter = StationAdapter(emptyList()) { station ->
            val mediaController = MediaControllerCompat.getMediaController(this)
            val currentPlaybackState = mediaController?.playbackState

            val isThisStationCurrentlyPlaying = currentPlaybackState?.activeQueueItemId?.toInt() == station.id &&
                    currentPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING

            if (!isThisStationCurrentlyPlaying) {
                currentPlayingStation = station
                startRadioServiceAndPlay(station)
                applyStationTheme(station.name)
                Log.d(TAG, "Card Click: Iniciando reproducción de ${station.name}")
            } else {
                mediaController?.transportControls?.pause()
                // Clears the card highlight at once instead of waiting for onPlaybackStateChanged,
                // which would also clear it once the pause lands.
                stationAdapter.setActiveStation(null, false)
            }
        }
        rvStations.adapter = stationAdapter

        // PLAYING pauses, and PAUSED, STOPPED or NONE starts a station. BUFFERING, CONNECTING,
        // ERROR and a missing controller (null state) all fall to the else branch and do nothing.
        miniPlayerPlayPauseButton.setOnClickListener {
            val mediaController = MediaControllerCompat.getMediaController(this)
            val playbackState = mediaController?.playbackState?.state

            when (playbackState) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    mediaController?.transportControls?.pause()
                }
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> {
                    // Si no hay nada reproduciéndose o está pausado, iniciamos la última o la primera estación
                    val stationToPlay = currentPlayingStation ?: RadioStationManager.currentStations.firstOrNull()
                    // With no remembered station, this falls back to the first fetched one, and
                    // nothing plays if the list is still empty. The theme is not changed here;
                    // onMetadataChanged applies it when the service reports the new station.
                    stationToPlay?.let { startRadioServiceAndPlay(it) }
                }
                else -> {}
            }
        }

        miniPlayerPreviousButton.setOnClickListener {
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.transportControls?.skipToPrevious()
        }

        miniPlayerNextButton.setOnClickListener {
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.transportControls?.skipToNext()
        }

        miniPlayerContainer.setOnClickListener {
            val intent = Intent(this, PlayerActivity::class.java)
            startActivity(intent)
        }

        // connectionCallback is a property initialised at construction, so it is already set here
        // although it is declared further down. The browser is only built here; onStart connects
        // it.
        mediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(this, RadioPlaybackService::class.java),
            connectionCallback,
            null
        )

        // Hides the list and the mini player until the fetch completes.
        loadRadioStations()
    }

    private fun showPopupMenu(view: View) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.main_menu, popup.menu)

        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.action_privacy -> {
                    val privacyPolicyUrl = "https://station.example/privacidad.html"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl))
                    startActivity(intent)
                    true
                }
                R.id.action_about -> {
                    showAboutDialog()
                    true
                }
                // Same shutdown sequence as the exit confirmation dialog: stop playback, finish
                // every activity in the task, then end the process.
                R.id.action_exit -> {
                    val mediaController = MediaControllerCompat.getMediaController(this)
                    mediaController?.transportControls?.stop()
                    finishAffinity()
                    exitProcess(0)
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    private fun showAboutDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_about)
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        val btnCloseDialog = dialog.findViewById<Button>(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        // onStop does not disconnect, so after the first start the browser stays connected until
        // onDestroy. The guard avoids calling connect on a browser that is already connected,
        // which MediaBrowserCompat rejects.
        if (!mediaBrowser.isConnected) {
            mediaBrowser.connect()
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // Installing the controller on the activity is what makes getMediaController(this) return
        // non-null everywhere else. The two update calls sync the UI with the state that already
        // exists, because the registered callback only reports later changes.
        override fun onConnected() {
            super.onConnected()
            // Obtenemos el token de la sesión
            val token = mediaBrowser.sessionToken
            if (token != null) {
                val mediaController = MediaControllerCompat(this@MainActivity, token)
                MediaControllerCompat.setMediaController(this@MainActivity, mediaController)
                mediaController.registerCallback(controllerCallback)

                updateUiFromPlaybackState(mediaController.playbackState)
                updateUiFromMetadata(mediaController.metadata)
            }
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        // Called by the controller on every playback state change.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            Log.d(TAG, "${TAG}: Estado de reproducción cambiado: ${state?.state}")
            updateUiFromPlaybackState(state)

            val isPlaying = state?.state == PlaybackStateCompat.STATE_PLAYING
            // A card is highlighted only while playing. Paused, buffering or stopped states pass
            // null so no card is marked.
            val activeStationId = if (isPlaying) state?.activeQueueItemId?.toInt() else null
            stationAdapter.setActiveStation(activeStationId, isPlaying)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            Log.d(TAG, "${TAG}: Metadatos cambiados.")

            val mediaController = MediaControllerCompat.getMediaController(this@MainActivity)
            val isPlaying = mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
            // The media id is read as the station id in decimal text, the same form
            // startRadioServiceAndPlay sends with playFromMediaId. A metadata update without a
            // media id leaves currentPlayingStation and the theme unchanged.
            val stationId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toInt()

            // Actualiza currentPlayingStation y el fondo para reflejar la estación actual
            if (stationId != null) {
                // The lookup uses the shared list, so metadata that arrives before the fetch
                // completes finds no station and only updates the text and logo.
                val station = RadioStationManager.currentStations.find { it.id == stationId }
                if (station != null) {
                    currentPlayingStation = station
                    applyStationTheme(station.name)
                }
            }
            // After currentPlayingStation is set, so the logo fallback is this station's.
            updateUiFromMetadata(metadata)
            stationAdapter.setActiveStation(if (isPlaying) stationId else null, isPlaying)
        }
    }

    /**
     * Two-button dialog. Cancel only dismisses it, while confirm stops playback and ends the app
     * the same way the menu's exit item does.
     */
    private fun showExitConfirmation() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        val btnCancelExit = dialog.findViewById<View>(R.id.btnCancelExit)
        val btnConfirmExit = dialog.findViewById<View>(R.id.btnConfirmExit)

        btnCancelExit.setOnClickListener {
            dialog.dismiss()
        }

        btnConfirmExit.setOnClickListener {
            dialog.dismiss()
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.transportControls?.stop()
            finishAffinity()
            exitProcess(0)
        }

        dialog.show()
    }

    /**
     * Adds nothing to the base class. The browser connection and controller callback stay active
     * while the activity is in the background.
     */
    override fun onStop() {
        super.onStop()
    }

    /**
     * Unregisters the callback before disconnecting, so no callback touches the destroyed views.
     * withContext checks for cancellation on entry, so once the job is cancelled the Main block of
     * loadRadioStations is skipped even if fetchStations runs to the end.
     */
    override fun onDestroy() {
        super.onDestroy()
        val mediaController = MediaControllerCompat.getMediaController(this)
        mediaController?.unregisterCallback(controllerCallback)
        mediaBrowser.disconnect()
        // A fetch still running must not update this destroyed activity.
        stationsJob?.cancel()
    }

    private fun updateUiFromPlaybackState(state: PlaybackStateCompat?) {
        // Visibility is reset first so that a previous BUFFERING state does not leave the spinner
        // showing. For example, BUFFERING hides the button and shows the spinner, and a following
        // PLAYING restores the button with the pause icon. The container is always made visible.
        miniPlayerPlayPauseButton.visibility = View.VISIBLE
        miniPlayerLoading.visibility = View.GONE
        miniPlayerContainer.visibility = View.VISIBLE

        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                miniPlayerPlayPauseButton.setImageResource(R.drawable.ic_pause_white)
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
                miniPlayerPlayPauseButton.setImageResource(R.drawable.ic_play_white)
            }
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> {
                miniPlayerPlayPauseButton.visibility = View.GONE
                miniPlayerLoading.visibility = View.VISIBLE
            }
            else -> {
                miniPlayerPlayPauseButton.setImageResource(R.drawable.ic_play_white)
            }
        }
    }

    private fun updateUiFromMetadata(metadata: MediaMetadataCompat?) {
        if (metadata != null) {
            val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            // albumArtUri holds either the metadata bitmap or the station's logo_url value, and
            // Glide's load accepts either. The name does not limit it to a URI.
            val albumArtUri = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                ?: currentPlayingStation?.logo_url

            miniPlayerStationName.text = title ?: "Título Desconocido"
            miniPlayerStationDescription.text = artist ?: "Artista Desconocido"

            if (albumArtUri != null) {
                // Rounds the corners with a 12 px radius, shows the launcher image while loading
                // and the error icon if loading fails.
                Glide.with(this)
                    .load(albumArtUri)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(12)))
                    .placeholder(R.drawable.ic_launcher_tr)
                    .error(R.drawable.ic_error_white)
                    .into(miniPlayerStationLogo)
            } else {
                miniPlayerStationLogo.setImageResource(R.drawable.ic_launcher_tr)
            }
        } else {
            // Null metadata means nothing has been selected yet, so the mini player shows the
            // selection prompt.
            miniPlayerStationName.text = "Selecciona una estación"
            miniPlayerStationDescription.text = ""
            miniPlayerStationLogo.setImageResource(R.drawable.ic_launcher_tr)
        }
    }

    /**
     * Picks a four-colour set by a case-insensitive substring match on the station name. The first
     * match wins, in this order: Sublime, Tamárez or Tamarez, Quisqueya, Bachata, then default.
     * For example, "Bachata Sublime" gets the Sublime colours. A null name returns without
     * changing anything, so the call from loadRadioStations leaves the current background as it
     * is.
     */
    private fun applyStationTheme(stationName: String?) {
        if (stationName == null) return

        val gradientColors: IntArray
        val statusBar: Int

        if (stationName.contains("Sublime", ignoreCase = true)) {
            gradientColors = intArrayOf(
                ContextCompat.getColor(this, R.color.brand_sublime_1),
                ContextCompat.getColor(this, R.color.brand_sublime_2),
                ContextCompat.getColor(this, R.color.brand_sublime_3),
                ContextCompat.getColor(this, R.color.brand_sublime_4)
            )
            // In every branch the status bar takes the second colour of the set.
            statusBar = gradientColors[1]
        } else if (stationName.contains("Tamárez", ignoreCase = true) || stationName.contains("Tamarez", ignoreCase = true)) {
            gradientColors = intArrayOf(
                ContextCompat.getColor(this, R.color.brand_tr_1),
                ContextCompat.getColor(this, R.color.brand_tr_2),
                ContextCompat.getColor(this, R.color.brand_tr_3),
                ContextCompat.getColor(this, R.color.brand_tr_4)
            )
            statusBar = gradientColors[1]
        } else if (stationName.contains("Quisqueya", ignoreCase = true)) {
            gradientColors = intArrayOf(
                ContextCompat.getColor(this, R.color.brand_qm_1),
                ContextCompat.getColor(this, R.color.brand_qm_2),
                ContextCompat.getColor(this, R.color.brand_qm_3),
                ContextCompat.getColor(this, R.color.brand_qm_4)
            )
            statusBar = gradientColors[1]
        } else if (stationName.contains("Bachata", ignoreCase = true)) {
            gradientColors = intArrayOf(
                ContextCompat.getColor(this, R.color.brand_bachata_1),
                ContextCompat.getColor(this, R.color.brand_bachata_2),
                ContextCompat.getColor(this, R.color.brand_bachata_3),
                ContextCompat.getColor(this, R.color.brand_bachata_4)
            )
            statusBar = gradientColors[1]
        } else {
            gradientColors = intArrayOf(
                ContextCompat.getColor(this, R.color.brand_default_1),
                ContextCompat.getColor(this, R.color.brand_default_2),
                ContextCompat.getColor(this, R.color.brand_default_3),
                ContextCompat.getColor(this, R.color.brand_default_4)
            )
            statusBar = gradientColors[1]
        }

        val newGradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            gradientColors
        )
        newGradient.gradientType = GradientDrawable.LINEAR_GRADIENT

        // Cross-fades from whatever background is there to the new gradient over 1000 ms. On
        // repeated calls the previous TransitionDrawable becomes the first layer of the new one.
        val currentBackground = mainRootLayout.background
        if (currentBackground != null) {
            val transition = TransitionDrawable(arrayOf(currentBackground, newGradient))
            mainRootLayout.background = transition
            transition.startTransition(1000)
        } else {
            mainRootLayout.background = newGradient
        }

        window.statusBarColor = statusBar
    }

    /**
     * Fetches on a standalone IO scope that is not tied to the lifecycle, so only
     * stationsJob.cancel stops it. The UI work happens back on Main. The fetch may finish before
     * or after the media browser connects. If no controller is installed yet, the prompt is shown,
     * and onConnected later overwrites it with the real state.
     */
    private fun loadRadioStations() {
        rvStations.visibility = View.GONE
        miniPlayerContainer.visibility = View.GONE

        stationsJob = CoroutineScope(Dispatchers.IO).launch {
            val stations = RadioStationManager.fetchStations()

            withContext(Dispatchers.Main) {
                if (stations.isNotEmpty()) {
                    // Publishes the list that the play button fallback and onMetadataChanged
                    // search.
                    RadioStationManager.currentStations = stations
                    stationAdapter.updateStations(stations)
                    rvStations.visibility = View.VISIBLE

                    val mediaController = MediaControllerCompat.getMediaController(this@MainActivity)

                    // No controller or a NONE state means nothing has been played, so the mini
                    // player shows the selection prompt with a play icon.
                    if (mediaController == null || mediaController.playbackState?.state == PlaybackStateCompat.STATE_NONE) {
                        miniPlayerContainer.visibility = View.VISIBLE

                        miniPlayerStationName.text = "Selecciona una estación"
                        miniPlayerStationDescription.text = ""
                        miniPlayerStationLogo.setImageResource(R.drawable.ic_launcher_tr)
                        miniPlayerPlayPauseButton.setImageResource(R.drawable.ic_play_white)
                        applyStationTheme(null)

                    } else {
                        // Something is already active in the service, for example after the
                        // activity is recreated. The mini player and theme are resynced from the
                        // controller's current state.
                        updateUiFromPlaybackState(mediaController.playbackState)
                        // The active queue item id is matched against the fetched stations. If
                        // there is no match, currentPlayingStation and the theme stay as they
                        // were.
                        val stationId = mediaController.playbackState?.activeQueueItemId?.toInt()
                        val station = stations.find { it.id == stationId }
                        if (station != null) {
                            currentPlayingStation = station
                            applyStationTheme(station.name)
                        }
                        // After currentPlayingStation is set, so the logo fallback is this station's.
                        updateUiFromMetadata(mediaController.metadata)
                    }

                } else {
                    // An empty result leaves the list hidden and shows only the error text in the
                    // mini player.
                    miniPlayerStationName.text = "Error al cargar"
                    miniPlayerContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Starts the service as a foreground service so it keeps running outside this activity; the
     * platform requires such a service to call startForeground soon after. The play command goes
     * through the controller, so before the browser connects only the service is started and no
     * station is requested.
     */
    private fun startRadioServiceAndPlay(station: RadioStation) {
        val startIntent = Intent(this, RadioPlaybackService::class.java)
        startForegroundService(startIntent)

        val mediaController = MediaControllerCompat.getMediaController(this)
        mediaController?.transportControls?.playFromMediaId(station.id.toString(), null)
    }
}
