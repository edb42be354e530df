package com.zenreria.shelby

import android.widget.ImageView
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
}
