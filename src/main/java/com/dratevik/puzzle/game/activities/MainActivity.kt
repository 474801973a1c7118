/*
 * Runs the puzzle's home screen. It shows a three-column grid of images bundled in the assets img
 * folder, a card for resuming a saved game, and a menu for importing a gallery picture, opening
 * settings or showing an about dialog. Picking a bundled image, or an imported one that is first
 * copied into private storage, starts PuzzleActivity with an extra naming the image; afterwards an
 * AppLovin interstitial may be shown, and the listener callbacks keep it reloaded. onCreate must
 * run first: it builds the views, records install time and launch count in shared preferences, and
 * registers the gallery launcher before the ad SDK starts. Those counters also decide whether Back
 * shows a one-time rate-us dialog.
 */
package com.dratevik.puzzle.game.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dratevik.puzzle.game.Constants
import com.dratevik.puzzle.game.Logger
import com.dratevik.puzzle.game.R
import com.dratevik.puzzle.game.adapters.ImagesRecyclerAdapter
import com.dratevik.puzzle.game.databinding.ActivityMainBinding

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.pow

import org.json.JSONObject

/**
 * The activity is its own MaxAdListener, so the interstitial built in createInterstitialAd reports
 * its load, display and hide events back to the overrides at the bottom of this class.
 */
class MainActivity : AppCompatActivity(), MaxAdListener  {
    // Used when user chooses to import from gallery. will
    // handle the path of the image chosen
    private var galleryActivityLauncher: ActivityResultLauncher<Array<String>>? = null


    /**
     * Assigned in onCreate before any other method touches views through it; reading it earlier
     * throws because it is lateinit.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Stays null until the AppLovin SDK finishes initialising and createInterstitialAd runs, which
     * is why every use is null-checked.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * Counts consecutive load failures and is reset to zero on success. It is a Double so it can
     * feed min and pow directly in onAdLoadFailed.
     */
    private var retryAttempt = 0.0

    /**
     * Copies the picked document into the app's private files directory and returns the copy's
     * absolute path, so the puzzle screen can later read the image as a plain file instead of
     * through the content URI.
     */
    fun saveFileFromContentUri(contentUri: Uri?): String {
        val inputStream = contentResolver.openInputStream(contentUri!!)

        val mimeType = contentResolver.getType(contentUri)
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

        // A random UUID name means importing the same picture twice makes two files and never
        // overwrites one; the extension comes from the MIME type, for example image/jpeg gives
        // jpg.
        val filename = "${UUID.randomUUID()}.$extension"
        val outputFile = File(filesDir, filename)

        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(outputFile)
            val buffer = ByteArray(4 * 1024) // 4K buffer

            var bytesRead: Int
            // Reads up to 4096 bytes per pass until read returns -1 and writes only bytesRead
            // bytes, so a 10,000-byte image is copied as 4096, 4096 and then 1808 bytes.
            while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
        } finally {
            inputStream?.close()
            outputStream?.close()
        }

        return outputFile.absolutePath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before setContentView and before loadAssets, which reads
        // the RecyclerView through it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideSystemBars()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        loadAssets()

        // Both counters run on every creation, including the open_url case below that finishes at
        // once, so those launches also count toward the rate-us threshold.
        saveInstallTime()
        incrementAppLaunchCount()

        Logger.initSdks(this)

        // An open_url extra hands the link to whatever app handles a browsable VIEW intent, then
        // finishes. The early return means no gallery launcher is registered and the ad SDK is not
        // started for that instance.
        if( intent.extras != null) {
            val extras = intent.extras
            val anyUrl = extras?.get("open_url")
            if (anyUrl != null) {
                val openUrl = anyUrl.toString()
                val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(openUrl))
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector makes the system resolve the intent only by its
                // action, data and category.
                viewIntent.component = null
                viewIntent.selector = null
                startActivity(viewIntent)
                finish()
                return
            }
        } else {
            Log.d("TAG", "No extras");
        }

        /**
         * Register the handling of the result of our gallery request
         */
        galleryActivityLauncher = registerForActivityResult(
            ActivityResultContracts.OpenDocument()
        ) { result ->
            if (result != null) {
                // A failed copy shows the error text and leaves the callback without starting a
                // puzzle.
                val imagePath = try {
                    saveFileFromContentUri(result)
                } catch (e: IOException) {
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                }

                val puzzleIntent = Intent(this, PuzzleActivity::class.java)
                puzzleIntent.putExtra("imagePath", imagePath)
                startActivity(puzzleIntent)

                // The interstitial is shown only when firstPuzzleSession is false and an ad is
                // ready. Otherwise a load is requested so a later puzzle start can show one.
                if(!firstPuzzleSession) {
                    if (interstitialAd != null && interstitialAd!!.isReady()) {
                        interstitialAd!!.showAd();
                    } else {
                        // Reload the ad
                        interstitialAd?.loadAd();
                    }
                }
            } else {
                Log.d("TAG", "onActivityResult: the result is null for some reason")
            }
        }

        // Initialize the AppLovin SDK
        AppLovinSdk.getInstance(this).mediationProvider = "max"
        // createInterstitialAd waits for the SDK init callback. A puzzle started before that finds
        // interstitialAd null, so the checks above do nothing.
        AppLovinSdk.getInstance(this).initializeSdk { configuration: AppLovinSdkConfiguration? ->

            createInterstitialAd()
        }
    }

    /**
     * Adds gaps between grid cells so that edge cells have no gap on their outer side and each
     * pair of neighbours shares roughly one spacing width.
     */
    class PhotoSpaceDecoration(
        context: Context,
        spacingWidthDp: Int,
    ) : RecyclerView.ItemDecoration() {
        /**
         * Converts the dp width to pixels and truncates it, for example 8 dp at density 2.0 gives
         * 16 px.
         */
        private val spacingWidthPx =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingWidthDp.toFloat(),
                context.resources.displayMetrics).toInt()

        /**
         * Turns an adapter index into a column and row, for example index 7 with 3 columns gives
         * column 1 and row 2.
         */
        private fun getItemXY(index: Int, numberOfColumns: Int): Point {
            val x = index % numberOfColumns
            val y = index / numberOfColumns
            return Point(x, y)
        }

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
        ) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val numberOfColumns = getTotalSpanCount(parent)
            // Rows are counted from the children currently attached to the RecyclerView, not from
            // the adapter size, for example 7 attached children in 3 columns gives 3 rows.
            val numberOfRows = ceil((parent.childCount / numberOfColumns.toDouble()))
                .toInt()

            /**
             * If the current item spans the full width, return out and not add any space to it at all
             */
            val itemSpanSize = getItemSpanSize(parent, itemPosition)
            // An item spanning every column returns before any offset is set.
            if (numberOfColumns == itemSpanSize) {
                return
            }

            val xy = getItemXY(itemPosition, numberOfColumns)
            // With 16 px spacing and 3 columns: large is 16*2/3 = 10, small is 16-10 = 6 and
            // medium is 8, so an edge cell gets 10 on its inner side and a neighbour's facing side
            // gets 6.
            val largeSpacingSize = spacingWidthPx * (numberOfColumns - 1) / numberOfColumns
            val smallSpacingSize = spacingWidthPx - largeSpacingSize
            val mediumSpacingSize = spacingWidthPx / 2
            // Branch order matters. In a 3-column grid the middle column matches x == 1 before the
            // x - columns == -2 test, and in a 2-column grid the second column also takes the x ==
            // 1 branch rather than the right-column one.
            if (xy.x == 0) {
                // Left column
                outRect.left = 0
                outRect.right = largeSpacingSize
            } else if (xy.x == 1) {
                // Middle column
                outRect.left = smallSpacingSize
                outRect.right = if (numberOfRows > 3) mediumSpacingSize else smallSpacingSize
            } else if (xy.x - numberOfColumns == -2) {
                // Middle column
                outRect.left = if (numberOfRows > 3) mediumSpacingSize else smallSpacingSize
                outRect.right = smallSpacingSize
            } else if (xy.x - numberOfColumns == -1) {
                // Right column
                outRect.left = largeSpacingSize
                outRect.right = 0
            } else {
                outRect.left = mediumSpacingSize
                outRect.right = mediumSpacingSize
            }
            // Rows follow the same pattern; the last two rows are found from the attached-child
            // row count above.
            if (xy.y == 0) {
                // Top row
                outRect.top = 0
                outRect.bottom = largeSpacingSize
            } else if (xy.y == 1) {
                // Middle row
                outRect.top = smallSpacingSize
                outRect.bottom = if (numberOfRows > 3) mediumSpacingSize else smallSpacingSize
            } else if (xy.y - numberOfRows == -2) {
                // Middle row
                outRect.top = if (numberOfRows > 3) mediumSpacingSize else smallSpacingSize
                outRect.bottom = smallSpacingSize
            } else if (xy.y - numberOfRows == -1) {
                // Bottom row
                outRect.top = largeSpacingSize
                outRect.bottom = 0
            } else {
                outRect.top = mediumSpacingSize
                outRect.bottom = mediumSpacingSize
            }
        }

        /**
         * Any layout manager other than GridLayoutManager is treated as a single column.
         */
        private fun getTotalSpanCount(parent: RecyclerView): Int {
            val layoutManager = parent.layoutManager
            return if (layoutManager is GridLayoutManager) {
                layoutManager.spanCount
            } else 1
        }

        /**
         * Span sizes come from the grid's SpanSizeLookup, and every other layout counts each item
         * as one span.
         */
        private fun getItemSpanSize(parent: RecyclerView, childAdapterPosition: Int): Int {
            val layoutManager = parent.layoutManager
            if (layoutManager is GridLayoutManager) {
                val spanSizeLookup = layoutManager.spanSizeLookup
                return spanSizeLookup.getSpanSize(childAdapterPosition)
            }
            return 1
        }
    }

    /**
     * Fills the home grid from the file names under the img asset folder and makes each cell open
     * a new puzzle for its image.
     */
    private fun loadAssets() {
        val assetManager = assets
        try {
            val assets = assetManager.list("img")
            val recylerview = binding.recylerview
            recylerview.adapter = ImagesRecyclerAdapter(this) { pos: Int ->
                val puzzleIntent = Intent(
                    applicationContext,
                    PuzzleActivity::class.java)
                // The position is wrapped by the asset count, so with 12 assets position 13 opens
                // asset 1.
                val assetName = assets!![pos % assets.size]

                val jsonObject = JSONObject()
                jsonObject.put("assetName", assetName)
                Logger.track("new_game", jsonObject)

                puzzleIntent.putExtra("assetName", assetName)
                startActivity(puzzleIntent)

                if(!firstPuzzleSession) {
                    if (interstitialAd != null && interstitialAd!!.isReady()) {
                        interstitialAd!!.showAd();
                    } else {
                        // Reload the ad
                        interstitialAd?.loadAd();
                    }
                }
            }
            val gridLayoutManager = GridLayoutManager(this, 3)
            recylerview.layoutManager = gridLayoutManager
            recylerview.addItemDecoration(PhotoSpaceDecoration(this, 8))
        } catch (e: IOException) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Start new api's activity that allows the user to choose a picture from their gallery
     */
    private fun handleImageFromGalleryClick() {
        Logger.track("import_from_gallery")


        val mimeTypes = arrayOf("image/*")
        // The launcher is only set in onCreate, so before then the safe call makes this do
        // nothing.
        galleryActivityLauncher?.launch(mimeTypes)
    }

    /**
     * Shows or hides the resume card from the last saved game stored in preferences, and returns
     * whether a save was found.
     */
    private fun loadSavedGame(): Boolean {
        val savedGameDialog = findViewById<CardView>(R.id.resumeGameDialog)

        /** Setup saved game */
        val pref = getSharedPreferences("puzzle@v3", Context.MODE_PRIVATE)
        val assetName = pref.getString("assetName", null)
        val imageUri = pref.getString("imageUri", null)
        val imagePath = pref.getString("imagePath", null)

        // Only when all three keys are absent is there no saved game to offer.
        if (assetName == null && imageUri == null && imagePath == null) {
            savedGameDialog.visibility = View.GONE
            return false
        }

        savedGameDialog.visibility = View.VISIBLE
        val savedGameImageView = findViewById<ImageView>(R.id.savedGameImageView)
        // Decoding is posted so it runs after layout, when the ImageView has real width and
        // height; both setPic methods divide by them.
        savedGameImageView.post {
            // For the thumbnail, a bundled asset wins over a file path, and a file path wins over
            // a content URI.
            if (assetName != null) {
                setPicFromAsset(assetName, savedGameImageView)
            } else if (imagePath != null) {
                setPicFromPath(imagePath, savedGameImageView)
            }else if (imageUri != null) {
                savedGameImageView.setImageURI(imageUri.toUri())
            }
        }
        // All three values are passed, null ones included, with shouldLoadSave telling
        // PuzzleActivity to restore the save instead of starting fresh.
        findViewById<CardView>(R.id.resumeGameDialog).setOnClickListener {
            Logger.track("resume_saved_game")

            val puzzleIntent = Intent(this, PuzzleActivity::class.java)
            puzzleIntent.putExtra("assetName", assetName)
            puzzleIntent.putExtra("imageUri", imageUri)
            puzzleIntent.putExtra("imagePath", imagePath)
            puzzleIntent.putExtra("shouldLoadSave", true)
            startActivity(puzzleIntent)
        }
        return true
    }

    /**
     * Decodes a bundled image at reduced resolution for the thumbnail. A first pass reads only the
     * bounds, and a second pass decodes with a sample size chosen from the view size.
     */
    private fun setPicFromAsset(assetName: String, imageView: ImageView) {
        // Get the dimensions of the imageView
        val targetW = imageView.width
        val targetH = imageView.height
        val assetManager = assets
        var inputStream: InputStream? = null
        try {
            inputStream = assetManager.open("img/$assetName")
            val bmOptions = BitmapFactory.Options()

            // Get the dimensions of the bitmap
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, Rect(-1,-1,-1,-1), bmOptions)
            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            // Determine how much to scale down the image
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
            // The bounds pass has already consumed the stream, so it is rewound to the start
            // before the real decode.
            inputStream.reset()
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false
            // With a 2000x1500 image in a 400x300 view the factor is min(5, 5) = 5; BitmapFactory
            // rounds the sample size down to a power of two, so it decodes at 1/4 size.
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true
            val bitmap = BitmapFactory.decodeStream(inputStream, Rect(-1,-1,-1,-1), bmOptions)

            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            // Any failure while opening or decoding ends in this generic message, and the stream
            // is still closed in finally.
            Toast.makeText(this, "Unknown issue creating puzzle! please try again or contact support.", Toast.LENGTH_SHORT).show()
        } finally {
            inputStream?.close()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every return to the foreground, so a game saved in PuzzleActivity shows up
        // when the player comes back.
        loadSavedGame()
    }

    /**
     * Decodes an imported image file at reduced size with the same two-pass sampling as
     * setPicFromAsset, then turns it upright according to its EXIF orientation.
     */
    private fun setPicFromPath(mCurrentPhotoPath: String,
                               imageView: ImageView)
    {
        try {
            // Get the dimensions of the imageView
            val targetW = imageView.width
            val targetH = imageView.height

            // Get the dimensions of the bitmap
            val bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            // Determine how much to scale down the image
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true
            var bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)


            //Check the orientation of the image and display it accordingly
            try {
                // Only the 90, 180 and 270 degree orientation values rotate the bitmap; normal,
                // undefined and mirrored values leave it as decoded.
                val exif = ExifInterface(mCurrentPhotoPath)

                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        bitmap = PuzzleActivity.rotateImage(bitmap, 90f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        bitmap = PuzzleActivity.rotateImage(bitmap, 180f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        bitmap = PuzzleActivity.rotateImage(bitmap, 270f)
                    }
                }
            } catch (e: IOException) {
                // If the EXIF data cannot be read, the message is shown but the unrotated bitmap
                // is still displayed below.
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            Toast.makeText(this, "Unknown issue creating puzzle, please try again or contact support.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hideSystemBars() {
        // Without an insets controller the bars are left as they are.
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            ?: return
        // Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles the toolbar menu: about dialog, settings screen and gallery import. The about branch
     * returns from the function directly, while the others yield true as the value of the when.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_about ->  {
                Logger.track("about_app")
                MaterialAlertDialogBuilder(this)
                    .setTitle("Sliding Puzzle")
                    .setMessage("Version 1.3.5")
                    .setPositiveButton(
                        "Close"
                    ) { dialog: DialogInterface, id: Int ->
                        dialog.dismiss()
                        Log.d("MainActivity", "Sending atomic bombs to Jupiter")
                    }
                    .setNeutralButton("Rate us ★") { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        Logger.track("rate_app")
                        val uri =
                            Uri.parse("market://details?id=$packageName")
                        val goToMarket =
                            Intent(Intent.ACTION_VIEW, uri)
                        goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                        // The store app's market URI is tried first; if no app handles it, the
                        // same listing opens as a web page.
                        try {
                            startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                                )
                            )
                        }
                    }
                    .setNegativeButton("Send feedback") { dialog, which
                        ->
                        try {
                            // SENDTO with a mailto URI is answered only by email apps. If none is
                            // installed the exception is swallowed and nothing is shown.
                            val emailIntent =
                                Intent(Intent.ACTION_SENDTO)
                            emailIntent.data =
                                Uri.parse("mailto:")
                            emailIntent.putExtra(
                                Intent.EXTRA_EMAIL,
                                arrayOf("feedback@puzzle.example")
                            )
                            emailIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                "Feedback for Sliding Puzzle"
                            )
                            startActivity(emailIntent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    .show()
                return true
            }
            R.id.action_settings -> {
                val settingsIntent = Intent(this, SettingsActivity::class.java)
                startActivity(settingsIntent)
                true
            }
            R.id.action_import_gallery -> {
                handleImageFromGalleryClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Stores the first launch time once. A stored value of 0 means "not saved yet", so later
     * launches never overwrite it.
     */
    private fun saveInstallTime() {
        val context: Context = applicationContext
        val preferences = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)

        // Check if installTime is already saved
        val installTime = preferences.getLong("installTime", 0)
        if (installTime == 0L) {
            // installTime is not saved, save it
            val editor = preferences.edit()
            val currentTime = System.currentTimeMillis()
            editor.putLong("installTime", currentTime)
            editor.apply()
        }
    }

    /**
     * Uses the install time written by saveInstallTime; if it was never saved, the difference is
     * measured from the epoch and is very large.
     */
    private fun is5DaysPassedFromInstallTime(): Boolean {
        val context: Context = applicationContext
        val preferences = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)
        val installTime = preferences.getLong("installTime", 0)
        val currentTime = System.currentTimeMillis()
        val millis = currentTime - installTime
        val days = TimeUnit.MILLISECONDS.toDays(millis)


        // The threshold is 5 - 1, so this is true once four whole days have passed; for example 4
        // days and 3 hours truncates to 4 and returns true.
        return days >= 5 - 1
    }

    /**
     * Read-modify-write of the launch counter, called once per onCreate.
     */
    private fun incrementAppLaunchCount() {
        val context: Context = applicationContext
        val preferences = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)
        val appLaunchCount = preferences.getInt("appLaunchCount", 0)
        val editor = preferences.edit()
        editor.putInt("appLaunchCount", appLaunchCount + 1)
        editor.apply()
    }

    /**
     * The dialog is due only when it has never been shown, the day check passes and the app has
     * been launched at least three times.
     */
    private fun shouldShowRateUsDialog(): Boolean {
        val context: Context = applicationContext
        val preferences = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)
        val rateUsDialogShown = preferences.getInt("rateUsDialogShown", 0)
        val appLaunchCount = preferences.getInt("appLaunchCount", 0)
        return rateUsDialogShown == 0 && is5DaysPassedFromInstallTime() && appLaunchCount >= 3
    }

    /**
     * Asks for a store rating. RATE opens the store listing with the same fallback as the about
     * dialog; only NOT NOW calls onDismiss.
     */
    private fun showRateUsDialog(context: Context, onDismiss: () -> Unit) {

        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle("Rate us")
        builder.setMessage("If you enjoy this game, would you mind taking a moment to rate it? Thanks for your support!")
        builder.setPositiveButton("RATE★") { dialog, which ->
            Logger.track("rate_us_positive_button_clicked")

            val uri =
                Uri.parse("market://details?id=" + context.packageName)
            val goToMarket =
                Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    )
                )
            }
        }

        // Only this button runs the callback, so only NOT NOW completes the back navigation that
        // opened the dialog.
        builder.setNegativeButton("NOT NOW") { dialog, which ->
            dialog.dismiss()
            Logger.track("rate_us_negative_button_clicked")
            onDismiss() // Call the callback when the user dismisses the dialog
        }

        builder.show()
    }
    /**
     * Bumps the shown counter, which makes shouldShowRateUsDialog false from then on.
     */
    private fun increaseRateUsDialogShown() {
        val context: Context = applicationContext
        val preferences = context.getSharedPreferences(Constants.PREFERENCES_KEY, Context.MODE_PRIVATE)
        val rateUsDialogShown = preferences.getInt("rateUsDialogShown", 0)
        val editor = preferences.edit()
        editor.putInt("rateUsDialogShown", rateUsDialogShown + 1)
        editor.apply()
    }

    /**
     * When the rate-us dialog is due, back navigation waits for the dialog instead of closing the
     * screen; otherwise Back behaves normally.
     */
    override fun onBackPressed() {
        if (shouldShowRateUsDialog()) {
            showRateUsDialog(this) {
                super.onBackPressed() // Call super.onBackPressed() after the dialog is dismissed
            }
            // The counter rises as soon as the dialog opens, whichever button is pressed, so this
            // path shows it at most once.
            increaseRateUsDialogShown()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds the interstitial for the given ad unit, registers this activity as its listener and
     * starts the first load; it is called from the SDK init callback.
     */
    fun createInterstitialAd() {
        interstitialAd = MaxInterstitialAd("YOUR_AD_UNIT_ID", this)
        interstitialAd!!.setListener(this)

        // Load the first ad
        interstitialAd?.loadAd()
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
        // Reset retry attempt
        retryAttempt = 0.0
    }

    /**
     * Retries with exponential backoff capped at 2^6, so the delays run 2, 4, 8, 16, 32, 64
     * seconds and then stay at 64.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        retryAttempt++
        val delayMillis = TimeUnit.SECONDS.toMillis(
            2.0.pow(
                min(6.0, retryAttempt)).toLong())
        // The retry is posted on a Handler for the current thread's looper, and onAdLoaded resets
        // the counter once a load succeeds.
        Handler().postDelayed({ interstitialAd?.loadAd() }, delayMillis)
    }

    override fun onAdDisplayed(maxAd: MaxAd) {}

    /**
     * A failed display starts a new load so an ad can be ready for the next puzzle start.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Interstitial ad failed to display, load the next ad
        interstitialAd?.loadAd()
    }

    override fun onAdClicked(maxAd: MaxAd) {}

    /**
     * Once the user closes an ad, the next one is loaded in advance.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        // Interstitial ad is hidden. Pre-load the next ad
        interstitialAd?.loadAd()
    }
}

/**
 * Converts dp to pixels with the system display density and truncates, for example 8.dp at density
 * 2.75 gives 22.
 */
val Int.dp get() = (this*Resources.getSystem().displayMetrics.density).toInt()
