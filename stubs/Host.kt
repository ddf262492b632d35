package com.normetro.app.stubs

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.normetro.app.RadioPlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The phone's part that Robolectric doesn't do alone, for the start and the tests: the stand-in server,
 * binding RadioPlaybackService, delivering its start commands, and the audio of the stations' streams
 * (ShadowMediaPlayer media info).
 */
object Host {
    lateinit var service: RadioPlaybackService

    fun start() {
        StandInServer.start()
        for (station in StandInServer.stations) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.stream_url), ShadowMediaPlayer.MediaInfo(600_000, 0))
        }
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
        service = Robolectric.buildService(RadioPlaybackService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioPlaybackService::class.java), service.onBind(intent))
    }

    fun deliverStartCommands() {
        var startId = 1
        while (true) service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return, 0, startId++)
    }

    /** Runs the main looper until the condition holds, while network and Glide threads work. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
