package com.zenreria.shelby

import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.cleversolutions.ads.MediationManager
import com.zenreria.shelby.databinding.Fragment4Binding
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Fragment4Test {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): Fragment4Binding {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return (activity.supportFragmentManager.fragments.single() as Fragment4).binding
    }

    private val pack = ByteArray(10000) { it.toByte() }

    // Serves the pack at any path from 127.0.0.1 and points the mods.server setting at it.
    private fun serve() = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { it.sendResponseHeaders(200, pack.size.toLong()); it.responseBody.use { o -> o.write(pack) } }
        start()
        System.setProperty("mods.server", "http://127.0.0.1:${address.port}/")
    }

    private fun waitFor(millis: Long = 10000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    private fun checked(image: ImageView) = shadowOf(image.drawable).createdFromResId == R.mipmap.ic_check

    @Test
    fun opensWithAdAndDownloadedPacksChecked() {
        File(app.filesDir, "3.mcaddon").writeText("pack")
        val rows = open()
        assertNotNull(rows.template.ad)
        assertTrue(checked(rows.image3))
        assertFalse(rows.button3.isEnabled)
        assertTrue(rows.button1.isEnabled && rows.button2.isEnabled && rows.button4.isEnabled)
        assertEquals(null, rows.image1.drawable)
    }

    @Test
    fun fetchesPackAfterRewardedAd() {
        val server = serve()
        val rows = open()
        rows.button2.performClick()
        assertTrue(waitFor { !rows.button2.isEnabled })
        server.stop(0)
        assertTrue(pack.contentEquals(File(app.filesDir, "2.mcpack").readBytes()))
        assertEquals(View.GONE, rows.indicator2.visibility)
        assertTrue(checked(rows.image2))
        assertTrue(rows.button1.isEnabled && rows.button3.isEnabled && rows.button4.isEnabled)
    }

    @Test
    fun fetchesNothingWithoutManagerOrServer() {
        val rows = open()
        System.setProperty("mods.server", "http://127.0.0.1:1/")
        App.manager = null
        rows.button1.performClick()
        assertEquals(View.GONE, rows.indicator1.visibility)
        App.manager = MediationManager()
        rows.button1.performClick()
        assertEquals(View.VISIBLE, rows.indicator1.visibility)
        waitFor(1000) { false }
        assertFalse(File(app.filesDir, "1.mcpack").exists())
        assertTrue(rows.button1.isEnabled)
    }
}
