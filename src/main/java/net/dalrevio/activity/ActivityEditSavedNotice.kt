/*
 * Callback that toasts a saved message and hides the edit screen's progress bar.
 */
package net.dalrevio.activity

import android.view.View

class ActivityEditSavedNotice(private val edit: ActivityEdit) : () -> Unit {
    override fun invoke() {
        App.toast("Picture saved successfully")
        edit.binding.progressBar.visibility = View.GONE
    }
}
