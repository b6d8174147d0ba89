/*
 * Shows a swipeable pager over the pictures passed in the launching intent. It opens on the
 * picture whose id matches the "id" extra and offers share, favourite, download and edit actions.
 * setupData must run before setupPager, because the adapter, the starting page and the favourite
 * icon all index into wallpaperList. Each button reads the page on screen from
 * binding.viewPager.currentItem rather than the position field. Sharing turns the picture into a
 * PNG file behind a FileProvider uri. Downloading passes through an ad step before
 * Downloader.startDownload runs.
 */
package net.dalrevio.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.dalrevio.R
import net.dalrevio.adapter.AdapterDetails
import net.dalrevio.base.BaseActivity
import net.dalrevio.databinding.ActivityDetailsBinding
import net.dalrevio.model.ModelPicture
import net.dalrevio.utils.AdsUtils
import net.dalrevio.utils.Downloader
import net.dalrevio.utils.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ActivityDetails : BaseActivity<ActivityDetailsBinding>() {
    /**
     * Holds the intent's pictures in their original order, so a pager index maps directly to an
     * entry here.
     */
    private var wallpaperList: ArrayList<ModelPicture> = ArrayList()
    /**
     * Index of the starting picture only; it stays 0 when no entry matches the requested id.
     */
    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupData()
        setupPager()
        setupButton()
        AdsUtils.loadBanner(this, binding.adsView)
    }

    private fun setupData() {
        // Both extras are force-unwrapped, so launching without "details" or "id" throws
        // NullPointerException.
        val details = intent.getParcelableArrayListExtra<ModelPicture>("details")!!
        val id = intent.getStringExtra("id")!!
        for (i in details.indices) {
            wallpaperList.add(details[i])
        }
        // The first match wins. For example, if entries 2 and 5 share the id, position becomes 2.
        for (i in wallpaperList.indices) {
            if (wallpaperList[i].id == id) {
                position = i
                break
            }
        }
    }

    private fun setupPager() {
        // The page listener is attached after currentItem is set, so it does not run for the
        // starting page. The favourite icon for that page is set here instead.
        setIsFavourite(position)
        binding.viewPager.adapter = AdapterDetails(this, wallpaperList)
        binding.viewPager.currentItem = position
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // This parameter shadows the position field, which is never updated on swipes.
            override fun onPageSelected(position: Int) {
                // Pages whose category_name is "native_ads" hide both the action buttons and the
                // banner. Every other page shows them.
                binding.linearButton.visibility = if (wallpaperList[position].category_name == "native_ads") View.GONE else View.VISIBLE
                binding.adsView.visibility = if (wallpaperList[position].category_name != "native_ads") View.VISIBLE else View.GONE
                setIsFavourite(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun setupButton() {
        binding.buttonShare.setOnClickListener { shareImage() }
        binding.buttonFavourite.setOnClickListener { setFavourite() }
        binding.buttonDownload.setOnClickListener { downloadImage() }
        binding.buttonEdit.setOnClickListener { editPicture() }
    }

    /**
     * Any exception from the lookup counts as "not a favourite", not only a missing row.
     */
    private fun setIsFavourite(position: Int) {
        val id = wallpaperList[position].id
        try {
            // lookup fails when the picture is not stored as a favourite
            App.database.getById(id).category_name
            binding.ivFav.setImageResource(R.drawable.ic_favorite_fill_dark)
        } catch (e: Exception) {
            binding.ivFav.setImageResource(R.drawable.ic_favorite)
        }
    }

    /**
     * Toggles the favourite state for the page currently shown, using the failure of insert to
     * detect an existing favourite.
     */
    private fun setFavourite() {
        try {
            App.database.insert(wallpaperList[binding.viewPager.currentItem])
            binding.ivFav.setImageResource(R.drawable.ic_favorite_fill_dark)
            App.toast("added to favorite")
        } catch (e: Exception) {
            // insert fails when already a favourite, so toggle it off
            App.database.delete(wallpaperList[binding.viewPager.currentItem].id)
            binding.ivFav.setImageResource(R.drawable.ic_favorite)
            App.toast("removed from favorite")
        }
    }

    private fun shareImage() {
        binding.progressBar.visibility = View.VISIBLE
        val id = wallpaperList[binding.viewPager.currentItem].id
        // The picture's id is given to Glide as the load model. submit() loads without a view
        // target, and both callbacks move to the main thread before touching views.
        Glide.with(this)
                .asBitmap()
                .load(id)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                            App.toast("share failed")
                        }
                        // Returning false leaves Glide's own failure handling in place.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        CoroutineScope(Dispatchers.Main).launch {
                            binding.progressBar.visibility = View.GONE
                            prepareShareIntent(resource)
                        }
                        return false
                    }
                })
                .submit()
    }


    /**
     * If getLocalBitmapUri returns null, the chooser still opens, but EXTRA_STREAM carries null.
     */
    fun prepareShareIntent(bmp: Bitmap) {
        val fileUri = getLocalBitmapUri(bmp)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + packageName)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.type = "image/*"
        startActivity(Intent.createChooser(shareIntent, "Share Opportunity"))
    }

    private fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        // The timestamp gives each share its own file, and nothing here deletes earlier files.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")
        try {
            val out = FileOutputStream(file)
            // PNG is lossless, so the 90 quality hint has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            try {
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The authority must match a provider declared as the package name plus
            // ".fileprovider".
            bmpUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    private fun downloadImage() {
        binding.progressBar.visibility = View.VISIBLE
        val id = wallpaperList[binding.viewPager.currentItem].id
        // The rewarded path needs both a loaded rewarded ad and API 24 or newer. Otherwise an
        // interstitial is shown after a delay. Either way the progress bar stays visible until the
        // download callback hides it.
        if (AdsUtils.isRewardLoaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Utils.dialogUnlock(this, binding.progressBar) {
                AdsUtils.showReward(this) {
                    Downloader.startDownload(this, id, binding.progressBar) {
                        App.toast("Picture saved successfully")
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }
        } else {
            // Runs on the click handler's thread, so its looper exists; the interstitial starts
            // 1000 ms later.
            Handler(Looper.myLooper()!!).postDelayed({
                AdsUtils.showInterstitial(this) {
                    Downloader.startDownload(this, id, binding.progressBar) {
                        App.toast("Picture saved successfully")
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }, 1000)
        }
    }

    private fun editPicture() {
        // The edit screen receives only the picture's id, under the "image" extra.
        val id = wallpaperList[binding.viewPager.currentItem].id
        val intent = Intent(this, ActivityEdit::class.java)
        intent.putExtra("image", id)
        startActivity(intent)
    }

}
