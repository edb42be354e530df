/*
 * Hosts a single Fragment4 filling the window's content area.
 */
package com.zenreria.shelby

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its Fragment4 back from the fragment manager, so adding again
        // would stack a second one; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, Fragment4()).commitNow()
        }
    }
}
