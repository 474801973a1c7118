/*
 * Exercises the main screen through AppTest.main(), which first resets the session flag and the
 * analytics client and points Mixpanel at the local server. The tests act through Robolectric
 * shadows: they click menu items, take the next started intent and deliver activity results. They
 * run the main looper with idle so that posted work and delayed retries happen before the
 * assertions. Launch counters are seeded in preferences before a start, the activity's private
 * interstitial is read and replaced by reflection, and analytics checks read what the local server
 * collected.
 */
package com.dratevik.puzzle.game

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.dratevik.puzzle.game.activities.MainActivity
import com.dratevik.puzzle.game.activities.PuzzleActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppTest() {

    /**
     * Read through a getter, so each use goes to the current test's application. This is the file
     * where the activity keeps its install time and launch count.
     */
    private val prefs get() = app.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)

    /**
     * Only cells the RecyclerView has laid out and bound have a holder, so the !! fails for cells
     * off screen. The tests use positions 0 to 2, the first row of the three-column grid.
     */
    private fun MainActivity.picture(position: Int) =
        binding.recylerview.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.gridImageview)

    /**
     * The activity's private interstitialAd field, opened by reflection so tests can read the ad
     * it holds and swap in one that has not loaded.
     */
    private val adField = MainActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }

    private fun MainActivity.ad() = adField.get(this) as MaxInterstitialAd?

    /** Puts in an interstitial that the ad SDK has not loaded yet. */
    private fun MainActivity.unloadedAd() =
        MaxInterstitialAd("YOUR_AD_UNIT_ID", this).apply { setListener(this@unloadedAd) }.also { adField.set(this, it) }

    /**
     * Takes the newest dialog shown anywhere, so call it right after the step that shows the
     * alert. The cast fails for a dialog that is not an AppCompat alert.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Some of a click's effects, such as dismissing or starting an activity, are posted, so the
     * looper runs before the caller asserts.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        idle()
    }

    /** The document provider that the picker hands a picture from. */
    class PickedPictures : ContentProvider() {
        /**
         * Every query returns null and every change reports no rows. The picture's bytes come from
         * the stream registered with the shadow resolver, so this provider only owns the
         * "pictures" authority and reports a JPEG type.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun opensOnTheToolbarMenuAndTheGridOfBundledPictures() {
        val activity = main()
        val menu = activity.binding.toolbar.menu
        assertEquals(listOf("Import from gallery", "Settings", "About"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(3, (activity.binding.recylerview.layoutManager as GridLayoutManager).spanCount)
        assertEquals(activity.assets.list("img")!!.size, activity.binding.recylerview.adapter!!.itemCount)
        // Glide decodes the thumbnails on its own threads.
        for (i in 0 until 100) {
            // At most 100 rounds of 50 ms sleep plus 50 ms of looper time, about 10 s in all. The
            // loop ends early once the whole first row shows a thumbnail.
            if ((0 until 3).all { activity.picture(it).drawable != null }) break
            Thread.sleep(50)
            idle(50)
        }
        assertTrue((0 until 3).all { activity.picture(it).drawable != null })
        assertEquals(View.GONE, activity.binding.resumeGameDialog.visibility)
        // Preferences start empty in each test, so this is the first start: it records an install
        // time and counts launch 1.
        assertTrue(prefs.getLong("installTime", 0) > 0)
        assertEquals(1, prefs.getInt("appLaunchCount", 0))
        // The setup cleared the client, so a non-null value shows that starting the activity
        // created it.
        assertNotNull(Logger.mixpanel)
        assertEquals("max", AppLovinSdk.getInstance(activity).mediationProvider)
        // Startup loaded an interstitial within main()'s 100 ms of looper time.
        assertTrue(activity.ad()!!.isReady)
    }

    @Test
    fun tappingAPictureOpensItsPuzzle() {
        val activity = main()
        activity.picture(1).performClick()
        val intent = started(activity)
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        // The intent names the asset at the same index of the img listing, which ties the grid's
        // order to that listing.
        assertEquals(activity.assets.list("img")!![1], intent.getStringExtra("assetName"))
    }

    @Test
    fun importCopiesThePickedPictureAndOpensItsPuzzleTurnedByItsExif() {
        val activity = main()
        // A wide photo taken with the camera turned: its EXIF says to turn it a quarter.
        val photo = File(app.cacheDir, "photo.jpg")
        // The file is 400 wide and 200 high, and its EXIF asks for a quarter turn, so upright it
        // is 200 wide and 400 high.
        photo.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}") }.saveAttributes()
        Robolectric.setupContentProvider(PickedPictures::class.java, "pictures")
        val picked = Uri.parse("content://pictures/1")
        // The shadow resolver answers the picked URI with this stream.
        shadowOf(app.contentResolver).registerInputStream(picked, photo.inputStream())

        shadowOf(activity).clickMenuItem(R.id.action_import_gallery)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertArrayEquals(arrayOf("image/*"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        // Delivers the picker's reply as a successful result that carries the picked URI.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(picked))

        val intent = started(activity)
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        val copy = File(intent.getStringExtra("imagePath")!!)
        assertEquals(activity.filesDir, copy.parentFile)
        assertTrue(copy.name.endsWith(".jpg"))
        // The copy matches the original byte for byte, EXIF included, so the turn is applied when
        // the puzzle loads the file.
        assertArrayEquals(photo.readBytes(), copy.readBytes())

        val puzzle = puzzle(intent)
        assertEquals(16, puzzle.binding.puzzleBoard.childCount)
        val picture = (puzzle.binding.image.drawable as BitmapDrawable).bitmap
        // A picture taller than wide comes only from applying the quarter turn to the 400 by 200
        // original.
        assertTrue(picture.height > picture.width)
    }

    @Test
    fun aboutShowsVersionRateAndFeedback() {
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        var dialog = latestAlert()
        assertEquals("Sliding Puzzle", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Version 1.3.5", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The neutral button rates the app, first through the store app's market URI.
        dialog.click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("market://details?id=com.dratevik.puzzle.game", started(activity).dataString)

        shadowOf(activity).clickMenuItem(R.id.action_about)
        // The negative button starts a feedback mail with no fixed recipient.
        latestAlert().click(DialogInterface.BUTTON_NEGATIVE)
        val mail = started(activity)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)

        // Without a store app, the store's web page opens instead.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dratevik.puzzle.game"))
        // Once the web address resolves and activity checking is on, starting an intent that no
        // activity handles throws, as on a device without a store app. The market intent then
        // fails, and the activity falls back to the web page.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(app).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.action_about)
        dialog = latestAlert()
        dialog.click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(web.dataString, started(activity).dataString)
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun backAsksForARatingOnceFromFourDaysAndThreeLaunches() {
        // Seeds the install time and stored count with commit, so they are on disk before the
        // activity reads them. Starting main counts one more launch. The prompt shows exactly when
        // back leaves the activity running.
        fun backShowsPrompt(daysAgo: Long, launchesBefore: Int): Boolean {
            prefs.edit().putLong("installTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo))
                .putInt("appLaunchCount", launchesBefore).commit()
            val activity = main()
            activity.onBackPressed()
            return !activity.isFinishing
        }
        // Three days is too soon, however many launches there were.
        assertFalse(backShowsPrompt(daysAgo = 3, launchesBefore = 10))
        // The stored 1 becomes 2 with this start, one short.
        assertFalse(backShowsPrompt(daysAgo = 10, launchesBefore = 1))

        // Four days, and a stored 2 that this start makes 3: both thresholds are just met.
        prefs.edit().putLong("installTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4))
            .putInt("appLaunchCount", 2).commit()
        val activity = main()
        activity.onBackPressed()
        val prompt = latestAlert()
        assertEquals("Rate us", prompt.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertFalse(activity.isFinishing)
        prompt.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.dratevik.puzzle.game", started(activity).dataString)
        // Declining closes the prompt and lets back finish the activity.
        prompt.click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)

        // Once shown, the prompt stays away even far past both thresholds.
        assertFalse(backShowsPrompt(daysAgo = 10, launchesBefore = 10))
    }

    @Test
    fun openUrlExtraOpensTheAddressAndCloses() {
        val activity = main(Intent(app, MainActivity::class.java).putExtra("open_url", "https://example.com/news"))
        val view = started(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/news", view.dataString)
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE))
        // The activity opens a browsable view of the extra's address and finishes.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun interstitialShowsFromTheSecondPuzzleSessionOn() {
        val activity = main()
        val ad = activity.ad()!!
        assertTrue(ad.isReady)

        // The setup marks this as the first puzzle session, so this tap opens the puzzle and
        // leaves the ready ad unshown.
        activity.picture(0).performClick()
        assertTrue(ad.isReady)
        puzzle(started(activity))

        // After a puzzle has been opened, the next tap shows the ad.
        activity.picture(0).performClick()
        assertFalse(ad.isReady)
        // Running the looper delivers the hidden callback, which loads the next ad.
        idle()
        // Hidden again, and the next one loaded.
        assertTrue(ad.isReady)

        // One that is not ready is loaded instead of shown.
        val unloaded = activity.unloadedAd()
        activity.picture(0).performClick()
        idle()
        // A tap with an ad that is not ready started its load instead.
        assertTrue(unloaded.isReady)
    }

    @Test
    fun failedAdLoadRetriesAfterTheBackoff() {
        val activity = main()
        val ad = activity.unloadedAd()

        // Calls the failure callback directly, as the SDK would after a failed load.
        activity.onAdLoadFailed("YOUR_AD_UNIT_ID", object : MaxError {})
        idle(1900)
        assertFalse(ad.isReady)
        idle(200)
        // Not ready at 1.9 s but ready by 2.1 s, so the retry waits about 2 s after the first
        // failure.
        assertTrue(ad.isReady)
    }

    @Test
    fun eventsReachMixpanelWithTheirPropertiesOnceItStarted() {
        // Tracked before any client exists. The last check shows the event is dropped, not kept
        // for later.
        Logger.track("before_start")
        assertNull(Logger.mixpanel)

        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        // The about menu and the tap each track an event, and the tap's event carries the asset
        // name.
        activity.picture(2).performClick()
        Logger.track("puzzle_size_changed", JSONObject().put("puzzle_size", "5 x 4"))
        // Sends the queued events to the local server now instead of waiting.
        Logger.mixpanel!!.flush()

        // Each call reads what the server has received so far. The list is shared by every test in
        // the run, so the checks look for contents, not counts.
        val sent = { received.joinToString() }
        // Polls up to 200 times 50 ms, about 10 s, until the last tracked event arrives.
        for (i in 0 until 200) {
            if (sent().contains("puzzle_size_changed")) break
            Thread.sleep(50)
        }
        assertTrue(sent(), sent().contains("\"about_app\""))
        assertTrue(sent().contains("\"new_game\"") && sent().contains("\"assetName\":\"${activity.assets.list("img")!![2]}\""))
        assertTrue(sent().contains("\"puzzle_size\":\"5 x 4\""))
        assertFalse(sent().contains("before_start"))
    }
}
