/*
 * Saves the given bitmap through Downloader.saveImage, with an ActivityEditSavedNotice for the
 * edit screen as callback.
 */
package net.dalrevio.activity

import android.graphics.Bitmap

import net.dalrevio.utils.Downloader

class ActivityEditSaveOnce(
        private val edit: ActivityEdit,
        private val bitmap: Bitmap
) : () -> Unit {
    override fun invoke() {
        Downloader.saveImage(edit, bitmap, ActivityEditSavedNotice(edit))
    }
}
