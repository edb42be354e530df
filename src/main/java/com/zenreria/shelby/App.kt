/*
 * Builds one MediationManager when the process starts and keeps it in a shared companion property
 * that any code, tests included, can read or replace.
 */
package com.zenreria.shelby

import android.app.Application
import com.cleversolutions.ads.MediationManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        manager = MediationManager()
    }

    companion object {
        // Shows the rewarded ads; Fragment4 fetches nothing while it is null.
        var manager: MediationManager? = null
    }
}
