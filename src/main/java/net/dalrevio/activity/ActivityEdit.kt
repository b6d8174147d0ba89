/*
 * Loads the picture whose URL arrives in the "image" extra as a bitmap, turns it a quarter turn on
 * each rotate tap, and saves the current bitmap after an interstitial step. The bitmap property is
 * the only shared state: Glide's callback and the rotate button both write it, and its setter
 * keeps the image view in step.
 */
package net.dalrevio.activity

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import net.dalrevio.base.BaseActivity
import net.dalrevio.databinding.ActivityEditBinding
import net.dalrevio.utils.AdsUtils

class ActivityEdit : BaseActivity<ActivityEditBinding>() {
    /**
     * Stays null until Glide delivers, so rotate and save do nothing before the load finishes.
     */
    private var bitmap: Bitmap? = null
        set(value) {
            field = value
            binding.wallpaperImage.setImageBitmap(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.with(this).asBitmap().load(intent.getStringExtra("image")).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        binding.buttonRotate.setOnClickListener {
            // Each tap builds a new bitmap, so a 90×160 picture becomes 160×90.
            bitmap = bitmap?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(90f) }, true) }
        }
        binding.buttonSave.setOnClickListener {
            bitmap?.let {
                // The progress bar shows first; ActivityEditSaveOnce(this, it) runs when the ad
                // closes, or at once if no interstitial is loaded.
                binding.progressBar.visibility = View.VISIBLE
                AdsUtils.showInterstitial(this, ActivityEditSaveOnce(this, it))
            }
        }
    }
}
