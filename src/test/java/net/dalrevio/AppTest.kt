/*
 * Robolectric tests drive the real screens against the local content server: the main tabs, the
 * details actions, the edit screen and a screenshot of the main grid. Pictures and JSON arrive
 * over HTTP, so the tests poll with waitUntil while the main looper advances. Field order in each
 * class matters, because a field that reads host starts the server before the activity is created.
 */
package net.dalrevio

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import net.dalrevio.activity.ActivityDetails
import net.dalrevio.activity.ActivityEdit
import net.dalrevio.activity.ActivityMain
import net.dalrevio.activity.App
import net.dalrevio.base.BaseFragment
import net.dalrevio.model.ModelPicture
import net.dalrevio.utils.AdsUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.server.ContentServer
import java.io.File
import java.time.Duration

/**
 * Starts the server once per test process, on first use of host, and publishes its address as the
 * content.host system property.
 */
val host = ContentServer(File("stubs/content")).host.also { System.setProperty("content.host", it) }

fun waitUntil(condition: () -> Boolean) {
    // Polls for up to ten seconds, and check throws IllegalStateException on timeout. Each round
    // sleeps briefly for background threads, then runs 50 ms of main-looper tasks so posted
    // callbacks and Glide results land.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val night = "$host/city/night.png"
    /**
     * night is declared first, so host, and with it the server, exists before ActivityMain starts.
     */
    private val activity = Robolectric.setupActivity(ActivityMain::class.java)

    private fun page(position: Int): View {
        activity.binding.viewPager.currentItem = position
        // Under the pager's behavior only the shown page is resumed, and that picks out the
        // current tab's fragment.
        return activity.supportFragmentManager.fragments.first { it is BaseFragment<*> && it.isResumed }.requireView()
    }

    private fun tapFirst(position: Int, count: Int): Intent {
        val list = page(position).requireViewById<RecyclerView>(R.id.recycler_view)
        // Waits for the list to fill to the expected count before tapping its first row.
        waitUntil { list.childCount == count }
        list.getChildAt(0).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun latestListsEveryPictureAndOpensDetails() {
        assertEquals("Favourite", activity.binding.viewPager.adapter!!.getPageTitle(2))
        val intent = tapFirst(0, 3)
        val details = intent.getParcelableArrayListExtra<ModelPicture>("details")!!
        // Sorted because the served order follows file modification times.
        assertEquals(listOf("city", "nature", "nature"), details.map { it.category_name }.sorted())
        // The id of the tapped first row travels along with the list.
        assertEquals(details[0].id, intent.getStringExtra("id"))
        assertEquals(ActivityDetails::class.java.name, intent.component!!.className)
    }

    @Test
    fun categoriesOpenTheStorePage() {
        val intent = tapFirst(1, 2)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.city", intent.dataString)
    }

    @Test
    fun favouritesShowTheEmptyNoticeThenReloadOnResume() {
        assertEquals(View.VISIBLE, page(2).requireViewById<View>(R.id.no_favourite_layout).visibility)
        App.database.insert(ModelPicture(night, "city"))
        // Switches away and back so the favourites page resumes again and reloads after the direct
        // insert.
        page(0)
        assertEquals(night, tapFirst(2, 1).getStringExtra("id"))
        assertEquals(View.GONE, page(2).requireViewById<View>(R.id.no_favourite_layout).visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailsTest {
    private val lake = ModelPicture("$host/nature/lake.png", "nature")
    /**
     * The list holds an ad marker, lake and an entry that is not on the server, and opening with
     * lake's id should land on index 1.
     */
    private val activity = Robolectric.buildActivity(ActivityDetails::class.java, Intent().putExtra("id", lake.id)
        .putParcelableArrayListExtra("details", arrayListOf(ModelPicture("ad", "native_ads"), lake, ModelPicture("$host/none.png", "city")))).setup().get()
    private val binding = activity.binding

    private fun assertSaved(width: Int) {
        waitUntil { ShadowToast.getTextOfLatestToast() == "Picture saved successfully" }
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers")
        // single() fails unless exactly one picture was saved.
        val png = folder.listFiles()!!.single().inputStream().use(BitmapFactory::decodeStream)
        assertEquals(width, png.width)
    }

    @Test
    fun favouriteButtonAddsThenRemovesThePictureOfTheGivenId() {
        assertEquals(1, binding.viewPager.currentItem)
        // Gathers the stored rows, the favourite icon's resource and the last toast so each click
        // is checked in one assertion.
        val state = { listOf(App.database.toList(), shadowOf(binding.ivFav.drawable).createdFromResId, ShadowToast.getTextOfLatestToast()) }
        binding.buttonFavourite.performClick()
        assertEquals(listOf(listOf(lake), R.drawable.ic_favorite_fill_dark, "added to favorite"), state())
        binding.buttonFavourite.performClick()
        assertEquals(listOf(listOf<ModelPicture>(), R.drawable.ic_favorite, "removed from favorite"), state())
    }

    @Test
    fun shareSendsThePictureAsPng() {
        binding.buttonShare.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The chooser intent wraps the send intent under EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // Reading the content URI back proves the PNG was written; lake is 90 wide.
        assertEquals(90, BitmapFactory.decodeStream(activity.contentResolver.openInputStream(uri)).width)
    }

    @Test
    fun downloadAfterUnlockingWithAReward() {
        // Opens the unlock prompt, then taps its Yes button.
        binding.buttonDownload.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertSaved(90)
        assertEquals(View.GONE, binding.progressBar.visibility)
    }

    @Test
    fun missingPictureStopsShareAndDownload() {
        binding.viewPager.currentItem = 2
        // With no reward loaded, showReward runs its callback straight away.
        AdsUtils.isRewardLoaded = false
        for (button in listOf(binding.buttonShare, binding.buttonDownload)) {
            button.performClick()
            // Each button's failure path hides the progress bar before the next button is tried.
            waitUntil { binding.progressBar.visibility == View.GONE }
        }
        assertEquals("download failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editSavesTheRotatedPicture() {
        binding.buttonEdit.performClick()
        // Starts ActivityEdit with the intent that ActivityDetails sent.
        val edit = Robolectric.buildActivity(ActivityEdit::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitUntil { edit.binding.wallpaperImage.drawable != null }
        edit.binding.buttonRotate.performClick()
        edit.binding.buttonSave.performClick()
        // After one quarter turn, lake, which is 90 wide, is saved 160 wide.
        assertSaved(160)
    }
}

/**
 * NATIVE graphics mode gives real decoding and drawing, which the width checks and the screenshot
 * need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Reading host starts the server before the activity loads.
        host
        val activity = Robolectric.setupActivity(ActivityMain::class.java)
        val grid = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        // Waits until all three grid cells have drawables, so the screenshot shows loaded
        // pictures.
        waitUntil { grid.childCount == 3 && (0..2).all { (grid.getChildAt(it) as ImageView).drawable != null } }
        val window = activity.window.decorView
        val screenshot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(screenshot))
        File("target/screenshot.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
