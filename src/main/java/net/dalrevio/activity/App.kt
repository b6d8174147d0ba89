/*
 * Sets up the process: keeps the application and the favourites database in static fields and
 * starts loading both full-screen ads.
 */
package net.dalrevio.activity

import android.app.Application
import android.widget.Toast
import net.dalrevio.database.DatabaseFavourite
import net.dalrevio.utils.AdsUtils

class App : Application() {
    companion object {
        lateinit var database: DatabaseFavourite
        private lateinit var app: App

        /**
         * Usable only after onCreate has set app; an earlier call throws because the lateinit is
         * unset.
         */
        fun toast(message: String) = Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        database = DatabaseFavourite(this)
        AdsUtils.loadInterstitial(this)
        AdsUtils.loadReward(this)
    }
}
