package com.normetro.app

import android.view.View
import com.normetro.app.stubs.Host
import com.normetro.app.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    // 300 s into the stand-in's looping playlists: the second song of stations 1 and 2.
    @Before
    fun fixTheClock() {
        // The clock is in milliseconds: 300_000 is 300 seconds.
        StandInServer.clock = { 300_000L }
    }

    private fun playFirstStationAndOpenThePlayer(): Pair<MainActivity, PlayerActivity> {
        val main = launchMain()
        main.card(0)!!.performClick()
        main.waitForPlaying(1)
        main.findViewById<View>(R.id.miniPlayerContainer).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // The started intent is not acted on by Robolectric, so the activity is built from it
        // here.
        return main to Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun miniPlayerOpensThePlayerWithTheSongNowPlaying() {
        val (_, player) = playFirstStationAndOpenThePlayer()
        Host.waitUntil { player.text(R.id.songTitle) == "Noche de Luna" }
        assertEquals("Elena Ríos", player.text(R.id.artistName))
        // 113 seconds remaining, formatted as minutes:seconds.
        assertEquals("1:53", player.text(R.id.tvTimer))
        assertEquals("Sublime 2.0", player.text(R.id.playerStationName))
    }

    @Test
    fun playerNextMovesPlaybackToTheNextStationAndTheScreenFollows() {
        val (main, player) = playFirstStationAndOpenThePlayer()
        Host.waitUntil { player.text(R.id.songTitle) == "Noche de Luna" }
        player.findViewById<View>(R.id.playerNextButton).performClick()
        // Both activities watch the same session, so waiting on main confirms the skip, and the
        // player then follows through its own metadata callback.
        main.waitForPlaying(2)
        Host.waitUntil { player.text(R.id.songTitle) == "La Güira" }
        assertEquals("Radio Tamárez", player.text(R.id.playerStationName))
        assertEquals("2:07", player.text(R.id.tvTimer))
    }

    @Test
    fun fetchNowPlayingFindsTheStationOrGivesNull(): Unit = runBlocking {
        Host.start()
        // Overrides the @Before clock after Host.start.
        StandInServer.clock = { 100_000L }
        // Station 5 gets null here while station 1 gets an answer.
        assertNull(RadioStationManager.fetchNowPlaying(5))
        val nowPlaying = RadioStationManager.fetchNowPlaying(1)!!
        // At 100 seconds, 115 seconds of the song remain.
        assertEquals(115, nowPlaying.timeRemaining)
        // Artist and title are form-encoded: spaces as +, & as %26, and accented letters as UTF-8
        // percent escapes.
        assertEquals(
            "https://radio-host.example/cover_api.php?artist=Coraz%C3%B3n+de+Cristal&title=Te+Amar%C3%A9+%26+M%C3%A1s",
            nowPlaying.coverUrl
        )
    }
}
