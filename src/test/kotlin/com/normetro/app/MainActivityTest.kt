package com.normetro.app

import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.normetro.app.stubs.Host
import com.normetro.app.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheStationListFromTheServer() {
        val activity = launchMain()
        assertTrue(activity.findViewById<View>(R.id.rvStations).isShown)
        // Names are read card by card in adapter order and compared as a list, so both the count
        // and the order are checked. A card that isn't laid out fails the !! at once.
        val names = StandInServer.stations.indices.map { activity.card(it)!!.findViewById<TextView>(R.id.stationName).text.toString() }
        assertEquals(StandInServer.stations.map { it.name }, names)
        // Before any playback, the mini player shows the prompt text.
        assertEquals("Selecciona una estación", activity.findViewById<TextView>(R.id.miniPlayerStationName).text)
    }

    @Test
    fun failedStationListLeavesTheListHidden() {
        Host.start()
        StandInServer.stop()
        // Takes the list request and leaves it unanswered until the service is connected, like a slow network.
        val silentServer = ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val rotated = controller.get()
        // Waiting for the first activity's controller makes sure its list fetch is in flight
        // before the recreate.
        Host.waitUntil { MediaControllerCompat.getMediaController(rotated) != null }
        // A rotation while the first fetch is held: only the new activity takes the result.
        val activity = controller.recreate().get()
        Host.waitUntil { MediaControllerCompat.getMediaController(activity) != null }
        // Closing the socket ends the held request, so the fetch fails only now, after both
        // activities exist.
        silentServer.close()

        val miniPlayerName = activity.findViewById<TextView>(R.id.miniPlayerStationName)
        Host.waitUntil { miniPlayerName.text == "Error al cargar" }
        assertFalse(activity.findViewById<View>(R.id.rvStations).isShown)
        // The sleep and idle let any late delivery reach the rotated-away activity before it is
        // checked for still showing the prompt.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Selecciona una estación", rotated.text(R.id.miniPlayerStationName))
    }

    /**
     * Opens the menu popup and clicks an item by its id. The ListView is found by a recursive
     * search of the popup's content, because the popup is not reachable through the activity.
     * first() throws if the id is not among the items.
     */
    private fun MainActivity.pickMenuItem(itemId: Int) {
        findViewById<View>(R.id.btnMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
        val list = listIn(shadowOf(application).latestPopupWindow.contentView)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun menuOpensThePrivacyPolicyAndTheAboutDialog() {
        val activity = launchMain()

        activity.pickMenuItem(R.id.action_privacy)
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and checked.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://station.example/privacidad.html", intent.dataString)

        activity.pickMenuItem(R.id.action_about)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btnCloseDialog).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun exitDialogClosesOnCancel() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.btnExitApp).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btnCancelExit).performClick()
        assertFalse(dialog.isShowing)
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing)
    }
}
