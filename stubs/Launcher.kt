package com.normetro.app.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.normetro.app.MainActivity
import com.normetro.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start (see README): runs the app under Robolectric, its host here. Starts the stand-in server, binds
 * the service, launches MainActivity, waits for the station list, prints the texts of the visible views and
 * saves the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun start() {
        Host.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<ViewGroup>(R.id.rvStations)
        Host.waitUntil { list.isShown && list.childCount > 0 }
        Host.waitUntil { (0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.stationLogo).drawable != null } }

        val decor = activity.window.decorView
        fun printTexts(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
        printTexts(decor)

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
