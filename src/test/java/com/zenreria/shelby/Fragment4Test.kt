/*
 * Runs MainActivity's Fragment4 under Robolectric through its four pack rows. It covers the ad and
 * already-downloaded packs on opening, a fetch after a rewarded ad, and failures with no ad
 * manager, an unreachable server or a 404. It also covers destroying the activity mid-fetch and
 * copying to Downloads once storage permissions are granted. Fetches go to a local HTTP server
 * that the mods.server property routes RestApi to, while waitFor runs queued main-looper work
 * until the background download settles.
 */
package com.zenreria.shelby

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.cleversolutions.ads.MediationManager
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection

@RunWith(RobolectricTestRunner::class)
class Fragment4Test {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup takes the activity through create, start and resume; single() throws unless exactly
     * one fragment is attached.
     */
    private fun open(screen: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()) =
        (screen.get().supportFragmentManager.fragments.single() as Fragment4).binding

    /**
     * Byte i is i.toByte(), wrapping every 256 (index 200 gives -56), so a truncated or shifted
     * copy fails contentEquals.
     */
    private val pack = ByteArray(10000) { it.toByte() }

    // Serves the pack at any path from 127.0.0.1 and points the mods.server setting at it.
    private fun serve(status: Int = 200) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Every path and every status gets the same 10000-byte body, and the declared length must
        // match the bytes written.
        createContext("/") { it.sendResponseHeaders(status, pack.size.toLong()); it.responseBody.use { o -> o.write(pack) } }
        start()
        System.setProperty("mods.server", "http://127.0.0.1:${address.port}/")
    }

    /**
     * Polls every 20 ms and runs due main-looper tasks each round, so callbacks posted from other
     * threads land; done() is checked once more after the deadline.
     */
    private fun waitFor(millis: Long = 10000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * True only when the image's drawable was created from the ic_check mipmap resource.
     */
    private fun checked(image: ImageView) = shadowOf(image.drawable).createdFromResId == R.mipmap.ic_check

    @Test
    fun opensWithAdAndDownloadedPacksChecked() {
        // Rows 3 and 4 use the .mcaddon extension and rows 1 and 2 use .mcpack, as the file names
        // across these tests show.
        File(app.filesDir, "3.mcaddon").writeText("pack")
        val rows = open()
        // Non-null only if an ad was handed to the template during setup.
        assertNotNull(rows.template.ad)
        assertTrue(checked(rows.image3))
        assertFalse(rows.button3.isEnabled)
        assertTrue(rows.button1.isEnabled && rows.button2.isEnabled && rows.button4.isEnabled)
    }

    @Test
    fun fetchesPackAfterRewardedAd() {
        serve()
        val rows = open()
        rows.button2.performClick()
        // A disabled button is the sign that the download finished; the stub rewarded ad completes
        // at once.
        assertTrue(waitFor { !rows.button2.isEnabled })
        assertTrue(pack.contentEquals(File(app.filesDir, "2.mcpack").readBytes()))
        assertEquals(View.GONE, rows.indicator2.visibility)
        assertTrue(checked(rows.image2))
        assertTrue(rows.button1.isEnabled && rows.button3.isEnabled && rows.button4.isEnabled)
    }

    @Test
    fun fetchesNothingWithoutManagerOrServer() {
        val rows = open()
        // Nothing is expected to listen on loopback port 1, so the connection should be refused.
        System.setProperty("mods.server", "http://127.0.0.1:1/")
        App.manager = null
        rows.button1.performClick()
        assertEquals(View.GONE, rows.indicator1.visibility)
        App.manager = MediationManager()
        // Each failure shows the indicator, hides it again, writes no file and leaves the row
        // clickable for a retry.
        fun fails() {
            rows.button1.performClick()
            assertEquals(View.VISIBLE, rows.indicator1.visibility)
            assertTrue(waitFor { rows.indicator1.visibility == View.GONE })
            assertFalse(File(app.filesDir, "1.mcpack").exists())
            assertTrue(rows.button1.isEnabled)
        }
        fails()
        // The 404 still carries the full body, so only the status code can stop the save.
        serve(404)
        fails()
    }

    @Test
    fun leavingBeforeThePackArrivesDoesNotCrash() {
        serve()
        var crash: Throwable? = null
        // An exception thrown on a background thread after the fragment is gone lands here instead
        // of failing the test thread.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        open(screen).button1.performClick()
        screen.destroy()
        // This wait is expected to time out after 1 s; a crash only ends it early.
        waitFor(1000) { crash != null }
        assertNull(crash)
    }

    @Test
    fun copiesFetchedPackToDownloadsOnlyWithPermissions() {
        serve()
        val rows = open()
        rows.button4.performClick()
        // Nothing has been granted yet, so row 4 downloads but is never copied, as the last
        // assertion checks.
        assertTrue(waitFor { !rows.button4.isEnabled })
        val request = shadowOf(rows.button4.context as Activity).lastRequestedPermission
        assertEquals(setOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        // Granting through the shadow skips the dialog, so the next click, on row 3, finds both
        // permissions held.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        rows.button3.performClick()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val copy = File(downloads, "3.mcaddon")
        // Exactly one scanned path shows that only row 3 reached Downloads.
        assertTrue(waitFor { ShadowMediaScannerConnection.getSavedPaths().isNotEmpty() })
        assertEquals(setOf(copy.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
        assertTrue(pack.contentEquals(copy.readBytes()))
        assertFalse(File(downloads, "4.mcaddon").exists())
    }
}
