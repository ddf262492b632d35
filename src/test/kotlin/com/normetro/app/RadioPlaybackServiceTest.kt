/*
 * Tests of RadioPlaybackService driven through MainActivity's controls: card taps toggling play
 * and pause, mini player skips with wrap-around, a stream that cannot open, and the foreground
 * notification. Each test acts on the UI and then polls the session, which reports the current
 * station id as its active queue item id. The polling goes through waitForPlaying or
 * Host.waitUntil.
 */
package com.normetro.app

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.normetro.app.stubs.Host
import com.normetro.app.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RadioPlaybackServiceTest {

    @Test
    fun tappingACardPlaysItAndTappingItAgainPauses() {
        val activity = launchMain()
        fun description() = activity.card(0)?.findViewById<TextView>(R.id.stationDescription)?.text

        activity.card(0)!!.performClick()
        activity.waitForPlaying(1)
        Host.waitUntil { description() == "REPRODUCIENDO AHORA" }
        // While playing, the status bar takes the station's brand color.
        assertEquals(ContextCompat.getColor(activity, R.color.brand_sublime_2), activity.window.statusBarColor)

        activity.card(0)!!.performClick()
        Host.waitUntil { description() == StandInServer.stations[0].description }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, activity.playback().state)

        // Marked active while not playing, the row still shows as not playing.
        (activity.findViewById<RecyclerView>(R.id.rvStations).adapter as StationAdapter).setActiveStation(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(StandInServer.stations[0].description, description())
    }

    @Test
    fun miniPlayerSkipsAroundTheListAndPausesAndResumes() {
        val activity = launchMain()
        activity.card(0)!!.performClick()
        activity.waitForPlaying(1)

        activity.findViewById<View>(R.id.miniPlayerPreviousButton).performClick()
        // Previous from station 1 wraps around to the last station, id 5.
        activity.waitForPlaying(5)
        assertEquals("GrandiosaRadio", activity.findViewById<TextView>(R.id.miniPlayerStationName).text)
        // Metadata without album art: the mini player shows the new station's logo.
        val logo = activity.findViewById<ImageView>(R.id.miniPlayerStationLogo)
        val grandiosa = File("stubs/site/app_player/logos/grandiosa.png").inputStream().use(BitmapFactory::decodeStream)
        fun Bitmap.centre() = getPixel(width / 2, height / 2)
        // Only the centre pixels of the shown logo and the file's image are compared.
        Host.waitUntil { (logo.drawable as? BitmapDrawable)?.bitmap?.centre() == grandiosa.centre() }
        activity.findViewById<View>(R.id.miniPlayerNextButton).performClick()
        // Next from station 5 wraps around to station 1.
        activity.waitForPlaying(1)

        activity.findViewById<View>(R.id.miniPlayerPlayPauseButton).performClick()
        Host.waitUntil { activity.playback().state == PlaybackStateCompat.STATE_PAUSED }
        activity.findViewById<View>(R.id.miniPlayerPlayPauseButton).performClick()
        activity.waitForPlaying(1)
    }

    @Test
    fun aStreamThatCannotOpenGivesTheErrorState() {
        // ShadowMediaPlayer throws this IOException when the second station's stream is set as the
        // data source, which sends playStation into its catch.
        ShadowMediaPlayer.addException(DataSource.toDataSource(StandInServer.stations[1].stream_url), IOException("no stream"))
        val activity = launchMain()
        activity.card(1)!!.performClick()
        Host.waitUntil { activity.playback().state == PlaybackStateCompat.STATE_ERROR }
        // Card 1 is station 2, and the service set it as current before the failure.
        assertEquals(2L, activity.playback().activeQueueItemId)
    }

    @Test
    fun startCommandRunsTheServiceInTheForegroundWithItsNotification() {
        val activity = launchMain()
        activity.card(2)!!.performClick()
        activity.waitForPlaying(3)
        // Robolectric only records startService calls, so the helper forwards them to
        // onStartCommand, which calls startForeground.
        Host.deliverStartCommands()
        val notification = shadowOf(Host.service).lastForegroundNotification
        // Card 2 is station 3, whose name becomes the notification title.
        assertEquals("QuisqueyaMania", notification.extras.getString(Notification.EXTRA_TITLE))
    }
}
