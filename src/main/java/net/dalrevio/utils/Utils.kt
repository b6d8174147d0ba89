/*
 * Helpers shared by the screens: an unlock prompt, a JSON fetch, ad bookkeeping and a picture
 * downloader. Network and disk work runs on Dispatchers.IO, and callbacks are brought back to the
 * main thread. AdsUtils keeps one loaded flag per full-screen ad kind, so each show uses up one
 * load and reloads on close.
 */
package net.dalrevio.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dalrevio.R
import net.dalrevio.activity.App
import stub.ads.AdView
import stub.ads.FullScreenAd
import java.io.File
import java.net.URL

object Utils {
    fun dialogUnlock(activity: Activity, progressBar: View, onUnlock: () -> Unit) {
        // Yes runs onUnlock; No only hides the progress bar.
        AlertDialog.Builder(activity)
            .setMessage("Watch an ad to unlock this download?")
            .setPositiveButton("Yes") { _, _ -> onUnlock() }
            .setNegativeButton("No") { _, _ -> progressBar.visibility = View.GONE }
            .show()
    }
}

object NetUtils {
    fun getAsObject(url: String, callback: (JsonObject?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Any failure, whether network, bad JSON or a root that is not an object, becomes null
            // instead of an exception.
            val result = runCatching { JsonParser.parseString(URL(url).readText()).asJsonObject }.getOrNull()
            withContext(Dispatchers.Main) { callback(result) }
        }
    }
}

object AdsUtils {
    private var isInterstitialLoaded = false
    var isRewardLoaded = false
        /**
         * Only code in the same module can set it.
         */
        internal set

    fun loadInterstitial(context: Context) = FullScreenAd.load(context) { isInterstitialLoaded = true }

    fun loadReward(context: Context) = FullScreenAd.load(context) { isRewardLoaded = true }

    fun loadBanner(context: Context, adView: AdView) = adView.loadAd()

    fun showInterstitial(activity: Activity, onClosed: () -> Unit) {
        // With no ad loaded the callback runs at once, so the caller's flow never waits on an ad.
        if (!isInterstitialLoaded) return onClosed()
        // Cleared before showing, so a repeat call runs its callback directly until the next load
        // sets it again.
        isInterstitialLoaded = false
        // Starts the next load before running the caller's callback.
        FullScreenAd.show(activity) { loadInterstitial(activity); onClosed() }
    }

    fun showReward(activity: Activity, onEarned: () -> Unit) {
        if (!isRewardLoaded) return onEarned()
        isRewardLoaded = false
        FullScreenAd.show(activity) { loadReward(activity); onEarned() }
    }
}

object Downloader {
    fun startDownload(activity: Activity, url: String, progressBar: View, onSaved: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // submit().get() blocks this IO thread until Glide has the bitmap. A load or save
            // failure reaches onFailure, which hides the progress bar and shows a toast.
            runCatching { saveImage(activity, Glide.with(activity).asBitmap().load(url).submit().get(), onSaved) }.onFailure {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    App.toast("download failed")
                }
            }
        }
    }

    fun saveImage(context: Context, bitmap: Bitmap, onSaved: () -> Unit) {
        // Saves under the public Pictures folder in a subfolder named after the app; mkdirs leaves
        // an existing folder alone.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
        folder.mkdirs()
        // Files are named by millisecond timestamp, so each save is a separate file.
        val file = File(folder, "${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the file with the media store so galleries can list it.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        // Posts onSaved to the main thread, whichever thread saveImage ran on.
        CoroutineScope(Dispatchers.Main).launch { onSaved() }
    }
}
