/*
 * Shared test helpers: launching MainActivity with the host ready, finding a station card by
 * position, and reading or waiting on the session's playback state.
 */
package com.normetro.app

import android.app.Activity
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normetro.app.stubs.Host
import org.robolectric.Robolectric

/** MainActivity started as the phone starts it, with the service bound and the list loaded. */
fun launchMain(): MainActivity {
    Host.start()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    Host.waitUntil { activity.card(0) != null && MediaControllerCompat.getMediaController(activity) != null }
    return activity
}

/**
 * Null for a position that has no bound view holder yet, so callers wait or use !!.
 */
fun MainActivity.card(position: Int): View? =
    findViewById<RecyclerView>(R.id.rvStations).findViewHolderForAdapterPosition(position)?.itemView

/**
 * Before a controller is attached, getMediaController gives null and this call throws.
 */
fun MainActivity.playback() = MediaControllerCompat.getMediaController(this).playbackState

/**
 * Station ids are compared against the session's active queue item id, which the service sets to
 * the current station id.
 */
fun MainActivity.waitForPlaying(stationId: Long) =
    Host.waitUntil { playback()?.state == PlaybackStateCompat.STATE_PLAYING && playback().activeQueueItemId == stationId }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
