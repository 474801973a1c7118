/*
 * Runs a sliding-tile puzzle on one picture named by the launching intent. onCreate builds a cycle
 * of board sizes, then either createPuzzle shuffles a fresh board or loadGameState rebuilds a
 * saved one; createPuzzle waits for layout, scales the picture into binding.image, cuts it into
 * PuzzleTile views with splitImage and places them on puzzleBoard. Each tile keeps its solved cell
 * (initRow, initCol) beside its current cell (currentRow, currentCol), and checkGameWon compares
 * the two. saveGameState writes the board to the puzzle@v3 preferences and removeGameSave clears
 * them, while display options come from SETTINGS_SHARED_PREFERENCES. The moves and fullscreenMode
 * LiveData drive the moves label and the toolbar slide animations.
 */
package com.dratevik.puzzle.game.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dratevik.puzzle.game.Logger
import com.dratevik.puzzle.game.PuzzleTile
import com.dratevik.puzzle.game.R
import com.dratevik.puzzle.game.TouchListener
import com.dratevik.puzzle.game.databinding.ActivityPuzzleBinding
import java.io.IOException
import java.io.InputStream
import kotlin.math.abs
import org.json.JSONObject

class PuzzleActivity : AppCompatActivity() {
    lateinit var binding: ActivityPuzzleBinding
    /**
     * Read from the settings preferences in onCreate; when true, splitImage paints each tile's
     * solved number on it.
     */
    var showNumber = false
    /**
     * Border width in dp from settings; splitImage uses it as the stroke width only when it is
     * above 0.
     */
    var tileBorder =0


    /**
     * Null until createPuzzle's layout callback fills it, and createPuzzle marks its last entry as
     * the blank tile; saveGameState, checkGameWon and the win menu action dereference it with !!,
     * so they need a built board.
     */
    var tiles: ArrayList<PuzzleTile>? = null
    var touchLocked = false
    /**
     * Set by checkGameWon once the board is solved; nothing in this class clears it.
     */
    var gameWon = false


    /**
     * Current board size; changePuzzleSize and loadGameState overwrite both before createPuzzle
     * reads them, and the pair is looked up in sizes as mapOf(rows to cols).
     */
    var rows = 4
    var cols = 4
    /**
     * Cycle of board sizes, each a single-entry map from row count to column count; the two
     * 4-column entries come first and use the framed layout.
     */
    val sizes = arrayListOf(mapOf(4 to 4),mapOf(5 to 4))
    /**
     * Move counter: createPuzzle resets it to 0, loadGameState restores the saved count, and its
     * observer in onCreate writes the label. The size button asks for confirmation only while it
     * is above 0.
     */
    var moves = MutableLiveData(0)
    /**
     * Starts with no value, so its observer first fires on the first fullscreen toggle; true
     * slides both toolbars off screen, false brings them back.
     */
    var fullscreenMode = MutableLiveData<Boolean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Forces the app-wide day theme; it is set before super.onCreate runs.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)

        binding = ActivityPuzzleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        hideSystemBars()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Lets the window's layout extend past the screen decorations, together with the hidden
        // system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )



        val sharedPref = getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        // Defaults are numbers shown and a border width of 0.
        showNumber = sharedPref.getBoolean("showNumbers", true)
        tileBorder = sharedPref.getInt("tileBorder", 0)


        // Calculate ActionBar height
        var actionBarHeight = 0
        val tv = TypedValue()
        if (this.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight =
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        // Adds one size per column count from 4 to 6, with as many rows as square tiles fit down
        // the screen. On a 1080 x 2400 screen, i = 4 gives ww = 270 and hh = 2400 / 270 = 8, so
        // the entry is 8 x 4. Entries from 2 up to the one before the last are the ones played in
        // fullscreen mode. A size that the list already holds is not added again, so that
        // changePuzzleSize reaches every size once per round.
        for (i in 4..6) {
            val ww = resources.displayMetrics.widthPixels / i
            val hh = resources.displayMetrics.heightPixels / ww
            if (mapOf(hh to i) !in sizes) sizes.add(mapOf(hh to i))
        }

        // Added after the loop so it is always the final entry, the one changePuzzleSize wraps
        // from back to the first size.
        sizes.add(mapOf(3 to 3))

        // A save is restored only when the launcher asks for it; loadGameState returns false
        // before building a board when the saved picture differs from this intent's or no size was
        // saved.
        if (intent.getBooleanExtra("shouldLoadSave", false))
            loadGameState();
        else
            createPuzzle()

        // Tied to the activity lifecycle, so the label is written only while the activity is at
        // least started.
        moves.observe(this) {
            binding.moves.text = "$it Moves"
        }



        // With moves made, changing size goes through a confirmation dialog, since createPuzzle
        // resets the counter and reshuffles; with zero moves it changes at once.
        binding.puzzleSizeButton.setOnClickListener {
            if (moves.value!! > 0) {
                val builder = MaterialAlertDialogBuilder(this)
                builder.setTitle("Confirm")
                builder.setMessage("Are you sure you want to change the puzzle size? This will reset your progress.")
                builder.setPositiveButton("Change size") { dialog, which ->
                    changePuzzleSize()
                }
                builder.setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                }
                builder.show()
            } else {
                changePuzzleSize()
            }
        }


        binding.peekButton.setOnClickListener {
            // Toggles the whole picture and the tile board between opaque and transparent;
            // changePuzzleSize clicks this button to return to the board.
            binding.image.alpha = if (binding.image.alpha == 1.0f) 0.0f else 1.0f
            binding.puzzleBoard.alpha = if (binding.puzzleBoard.alpha == 1.0f) 0.0f else 1.0f
        }

        // Both bars are looked up by id on every change; leaving fullscreen makes each visible
        // before animating translationY back to 0.
        fullscreenMode.observe(this) { isFullscreenMode ->
            val bottomToolbar = findViewById<LinearLayout>(R.id.bottom_toolbar)

            if (!isFullscreenMode) {
                bottomToolbar.visibility = View.VISIBLE
                // Only an end value is given, so the bar slides up from wherever its translation
                // was left, which is its own height after the hide animation.
                val startAnimator = ObjectAnimator.ofFloat(bottomToolbar, "translationY", 0f)
                startAnimator.duration = 500

                startAnimator.start()
            } else {
                // Slides the bar down by its own height, then sets GONE once the slide finishes so
                // it no longer takes layout space.
                val endAnimator =
                    ObjectAnimator.ofFloat(bottomToolbar, "translationY", 0f, bottomToolbar.height.toFloat())
                endAnimator.duration = 500
                endAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        bottomToolbar.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })

                endAnimator.start()
            }


            val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)

            if (!isFullscreenMode) {
                toolbar.visibility = View.VISIBLE
                // The top toolbar enters from its own height above the screen and leaves the same
                // way, mirroring the bottom bar.
                val startAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.height.toFloat(), 0f)
                startAnimator.duration = 500

                startAnimator.start()
            } else {
                val endAnimator =
                    ObjectAnimator.ofFloat(toolbar, "translationY", 0f, -toolbar.height.toFloat())
                endAnimator.duration = 500
                endAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        toolbar.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })

                endAnimator.start()
            }
        }

        binding.actionFullscreen.setOnClickListener {
            // The first tap finds no value and enters fullscreen; later taps invert the current
            // value.
            if (fullscreenMode.value != null) {
                fullscreenMode.value = !fullscreenMode.value!!
            }else{
                fullscreenMode.value = true
            }

        }

        // While fullscreen, Back only leaves fullscreen. Otherwise the callback removes itself and
        // dispatches Back again so the default handling runs.
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (fullscreenMode.value == true) {
                        fullscreenMode.value = false
                    } else {
                        remove()
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            })

        // count how many puzzles were opened
        val sharedPreferences = getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val puzzlesOpenedCount = sharedPreferences.getInt("puzzlesOpenedCount", 0)
        // The counter goes up on every onCreate, recreations included.
        editor.putInt("puzzlesOpenedCount", puzzlesOpenedCount + 1).apply()

        // Process-wide flag declared at the bottom of this file, turned off once any puzzle screen
        // has been created.
        firstPuzzleSession = false
    }

    /**
     * Advances to the next entry of sizes, wrapping from the last to the first, and rebuilds the
     * board. The onReady callback saves the fresh shuffle and, if the full picture is showing,
     * clicks peek so the board is visible again.
     */
    private fun changePuzzleSize() {
        // If the current size is not in the list, index is -1, so newIndex becomes 0.
        val index = sizes.indexOf(mapOf(rows to cols))
        val newIndex = if (index == sizes.size - 1) 0 else index + 1

        rows = sizes[newIndex].keys.first()
        cols = sizes[newIndex].values.first()

        binding.puzzleSizeText.text = "$rows x $cols"
        // Example on a 1080 x 2400 screen, where sizes is [4x4, 5x4, 8x4, 11x5, 13x6, 3x3]: going
        // from 5x4 (index 1) to 8x4 (index 2) switches to fullscreen, and going from 13x6 (index
        // 4) to 3x3 (index 5) switches back.
        createPuzzle(isFullscreen = newIndex > 1 && newIndex != sizes.size - 1) {
            saveGameState()
            if (binding.image.alpha == 1.0f) binding.peekButton.performClick()
        }
        Logger.track("puzzle_size_changed", JSONObject().apply {
            put("puzzle_size", "$rows x $cols")
        })
    }

    /**
     * @param shouldLoadSave : if true, the puzzle will not be shuffled, it will be loaded from the saved state.
     */
    private fun createPuzzle(
        shouldLoadSave: Boolean = false,
        isFullscreen: Boolean? = false,
        onReady: (() -> Unit)? = null
    ) {

        // Posted so binding.container has been measured before its height is read; loading and
        // cutting the picture run in a second post queued after the image view is resized.
        binding.container.post {
            try {
                // The previous board's views stay on puzzleBoard until the sweep that runs after
                // the new tiles are added.
                tiles = ArrayList()

                moves.value = 0

                val screenWidth = resources.displayMetrics.widthPixels
                val screenHeight = binding.container.height


                // Framed boards leave 64 px of horizontal margin and use square tiles: on a 1080
                // px wide screen with 4 columns, (1080 - 64) / 4 = 254 px. Fullscreen uses the
                // full width and the container height: 1080 / 4 = 270 px wide and, with a 2200 px
                // container and 8 rows, 275 px tall.
                val pieceWidth = (screenWidth - (if (isFullscreen == true) 0 else 16) * 4) / cols
                val pieceHeight =
                    if (isFullscreen == true) screenHeight / rows else pieceWidth


                // The image view is made exactly the board's size, so the picture is decoded and
                // scaled for the area the tiles will cover.
                binding.image.layoutParams.width = pieceWidth * cols
                binding.image.layoutParams.height = pieceHeight * rows


                val picFile = intent.getStringExtra("assetName")
                val imagePath = intent.getStringExtra("imagePath")

                binding.image.post {
                    try {
                        // An asset name wins over a file path; with neither, the activity closes.
                        if (picFile != null)
                            setPicFromAsset(picFile, binding.image)
                        else if (imagePath != null)
                            setPicFromPath(imagePath, binding.image)
                        else {
                            finish()
                            Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show()
                            return@post
                        }


                        tiles = splitImage(pieceWidth, pieceHeight)

                        // Each tile gets a TouchListener on this activity before being added to
                        // the board.
                        tiles!!.forEach { tile ->
                            tile.setOnTouchListener(TouchListener(this))
                            binding.puzzleBoard.addView(tile)
                        }



                        // The last piece cut, bottom-right in row-major order, becomes the hole:
                        // flagged blank and set GONE, so it takes no space and is not drawn.
                        tiles!![tiles!!.size - 1].isBlank = true
                        tiles!![tiles!!.size - 1].visibility = View.GONE


                        // For a new game each tile's pending position starts at its solved spot;
                        // shufflePuzzle swaps only these pending margins along with the cells, and
                        // the loop below copies them into the layout params once and then clears
                        // them.
                        if (!shouldLoadSave) {
                            val tiles = tiles!!

                            tiles.forEach { tile ->
                                tile.newLeftMargin = (tile.initX)
                                tile.newTopMargin = (tile.initY)
                            }

                            // 1500 random slides of the blank starting from the solved board, so
                            // the result can always be slid back to solved.
                            this.shufflePuzzle(1500, tiles)

                            tiles.forEach { tile ->
                                if (tile.newLeftMargin != null && tile.newTopMargin != null) {
                                    val params =
                                        tile.layoutParams as RelativeLayout.LayoutParams
                                    params.leftMargin = tile.newLeftMargin!!
                                    params.topMargin = tile.newTopMargin!!
                                    tile.layoutParams = params


                                    tile.newLeftMargin = null
                                    tile.newTopMargin = null
                                }
                            }
                        }

                        binding.puzzleBackground.isVisible = true


                        // Runs after the rest of this callback; in framed mode it takes 16.dp off
                        // the background's measured height.
                        binding.puzzleBackground.post{
                            val layoutParams = binding.puzzleBackground.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.height = binding.puzzleBackground.height - (if (isFullscreen == true) 0 else 16.dp)
                            binding.puzzleBackground.layoutParams = layoutParams
                        }

                        // drop any views that are not part of the current tiles
                        for (i in binding.puzzleBoard.childCount - 1 downTo 0) {
                            val view = binding.puzzleBoard.getChildAt(i)
                            if (view !in tiles!!) {
                                // Children are visited from the last down, so removing one does
                                // not shift those still to visit.
                                binding.puzzleBoard.removeViewAt(i)
                            }
                        }

                        // Framed: square tiles plus 32.dp of height and 16.dp of width around
                        // them; fullscreen: exactly the tile area. Example: a framed 4 x 4 with
                        // 254 px tiles gets 1016 px + 32.dp tall and 1016 px + 16.dp wide.
                        binding.puzzleBackground.layoutParams.height =
                            (if(isFullscreen != true) pieceWidth else pieceHeight) * rows + (if (isFullscreen == true) 0 else 32.dp)
                        binding.puzzleBackground.layoutParams.width =
                            pieceWidth * cols + (if (isFullscreen == true) 0 else 16.dp)

                        // Runs only after the tiles exist and sit at their shuffled places, so
                        // callers can save or overwrite positions here.
                        onReady?.invoke()

                    } catch (e: Exception) {
                        // Any failure while loading or cutting shows a message and closes the
                        // activity.
                        Toast.makeText(
                            this@PuzzleActivity,
                            "Unknown issue creating puzzle! please try again or contact support.",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }

            }catch (e: Exception) {
                Toast.makeText(
                    this@PuzzleActivity,
                    "Unknown issue creating puzzle! please try again or contact support.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

        }


    }

    /**
     * Slides the blank n times, each time into a random in-bounds neighbour, updating the cells of
     * the blank and the moved tile and swapping their pending newLeftMargin/newTopMargin. Those
     * pending margins must be set before the call. The returned list holds the same tiles in the
     * same order as the input.
     */
    private fun shufflePuzzle(n: Int, tiles: ArrayList<PuzzleTile>): ArrayList<PuzzleTile> {

        // The blank is the last tile, which createPuzzle has flagged before calling.
        val blankTile = tiles[tiles.size - 1]
        // Each pair is (column change, row change).
        val directions =
            arrayOf(Pair(-1, 0), Pair(1, 0), Pair(0, -1), Pair(0, 1))

        val shuffledTiles = ArrayList<PuzzleTile>()
        shuffledTiles.addAll(tiles)

        for (i in 0 until n) {
            val possibleMoves = ArrayList<Pair<Int, Int>>()
            // Example: with the blank in the top-left corner (row 0, col 0), only right (1, 0) and
            // down (0, 1) pass, so the slide picks one of those two.
            for (j in 0 until 4) {
                val (x, y) = directions[j]
                if (isMoveValid(
                        blankTile.currentRow + y,
                        blankTile.currentCol + x,
                        blankTile.currentRow,
                        blankTile.currentCol
                    )
                ) {
                    possibleMoves.add(Pair(x, y))
                }
            }
            val move = possibleMoves.random()
            val (x, y) = move
            val targetRow = blankTile.currentRow + y
            val targetCol = blankTile.currentCol + x

            // The moved tile is found by its current cell; the !! relies on every cell other than
            // the blank's holding exactly one tile.
            val targetTile =
                tiles.find { it.currentCol == targetCol && it.currentRow == targetRow }!!
            targetTile.currentRow = blankTile.currentRow
            targetTile.currentCol = blankTile.currentCol
            blankTile.currentRow = targetRow
            blankTile.currentCol = targetCol

            val targetTileParams = targetTile.layoutParams as RelativeLayout.LayoutParams
            val blankTileParams = blankTile.layoutParams as RelativeLayout.LayoutParams

            val targetTileNewX = targetTile.newLeftMargin
            val targetTileNewY = targetTile.newTopMargin
            targetTile.newLeftMargin = blankTile.newLeftMargin
            targetTile.newTopMargin = blankTile.newTopMargin
            blankTile.newLeftMargin = targetTileNewX
            blankTile.newTopMargin = targetTileNewY


            // The params objects are unchanged here; the views move only when createPuzzle applies
            // the pending margins afterwards.
            targetTile.layoutParams = targetTileParams
            blankTile.layoutParams = blankTileParams

        }

        return shuffledTiles
    }

    /**
     * True when (newRow, newCol) is on the board and exactly one step left, right, up or down from
     * the blank; diagonal or two-step targets fail. Example on 4 x 4 with the blank at (3, 3): (3,
     * 4) is off the board, (2, 3) passes.
     */
    private fun isMoveValid(newRow: Int, newCol: Int, blankRow: Int, blankCol: Int): Boolean {
        return newRow in 0 until rows && newCol in 0 until cols &&
                (newRow == blankRow && abs(newCol - blankCol) == 1 || newCol == blankCol && abs(
                    newRow - blankRow
                ) == 1)
    }

    /**
     * Returns at the first tile away from its solved cell. When all match, it reports the win,
     * shows the full-screen win dialog with the move count, and clears the save. Back cannot
     * cancel the dialog; its new-game button closes both the dialog and this activity.
     */
    fun checkGameWon() {
        for (tile in tiles!!) {
            if (tile.currentRow != tile.initRow || tile.currentCol != tile.initCol)
                return
        }

        Logger.track("game_won", JSONObject().apply {
            put("puzzle_size", "$rows x $cols")
        })

        val dialog =
            Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_win)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val animationView =
            dialog.findViewById<LottieAnimationView>(R.id.animation_view)
        val confettiAnimationView =
            dialog.findViewById<LottieAnimationView>(R.id.confetti_animation_view)

        animationView.setPadding(
            (-90).dp,
            (-90).dp,
            (-90).dp,
            (-90).dp
        )
        confettiAnimationView.setPadding(
            (-90).dp,
            (-90).dp,
            (-90).dp,
            (-90).dp
        )

        val piecesCount = dialog.findViewById<TextView>(R.id.pieces_count)
        // Shows the final count, for example "12 moves".
        piecesCount.text = "${moves.value!!} moves"

        val newGameButton = dialog.findViewById<Button>(R.id.dialog_new_game_button)
        newGameButton.setOnClickListener {
            dialog.dismiss()
            finish()

        }
        dialog.show()


        // The save is cleared after a win, so reopening this image does not restore a solved
        // board; the winning slide's animations, which end later, no longer save.
        gameWon = true
        removeGameSave()

    }

    /**
     * Decodes img/<assetName> in two passes: bounds only, then pixels with a sample size. Example:
     * a 4000 x 3000 asset for a 1016 x 1016 view gives min(3, 2) = 2, so it decodes at 2000 x 1500
     * and the view scales it the rest of the way. An asset smaller than the view gives 0, which
     * BitmapFactory treats as 1.
     */
    private fun setPicFromAsset(assetName: String, imageView: ImageView) {
        val targetW = imageView.width
        val targetH = imageView.height
        val am: AssetManager = assets
        var inputStream: InputStream? = null
        try {
            inputStream = am.open("img/$assetName")
            val bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, Rect(-1, -1, -1, -1), bmOptions)
            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
            inputStream.reset() // Jump back to the beginning of the stream
            bmOptions.inJustDecodeBounds = false
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true
            val img =
                BitmapFactory.decodeStream(inputStream, Rect(-1, -1, -1, -1), bmOptions)
            imageView.setImageBitmap(img)
        } catch (e: IOException) {
            // A failed open or read is logged and shown as a toast, and the view keeps whatever
            // image it had.
            e.printStackTrace()
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
        } finally {
            inputStream?.close()
        }
    }


    /**
     * Cuts the picture shown in binding.image into rows x cols tiles in row-major order. It
     * rescales the bitmap to the size it is drawn at, crops away the part outside the view, then
     * cuts pieceWidth x pieceHeight blocks from the top-left. Each tile records its solved cell,
     * its solved position (initX, initY) and its list index, and its current cell starts equal to
     * the solved one.
     */
    private fun splitImage(pieceWidth: Int, pieceHeight: Int): ArrayList<PuzzleTile> {
        val totalPuzzleSize = rows * cols
        val imageView = binding.image
        val tempPictureList = ArrayList<PuzzleTile>(totalPuzzleSize)
        val drawable = imageView.drawable
        val bitmap = (drawable as BitmapDrawable).bitmap
        // positions holds left, top, drawn width and drawn height.
        val positions = getBitmapPositionInsideImageView(binding.image)
        val (startX, startY, actualWidth, actualHeight) = positions
        // Example: a picture drawn 1355 px wide in a 1016 px view has startX = (1016 - 1355) / 2 =
        // -169, so 169 px come off each side, leaving 1017 px.
        val croppedWidth = actualWidth - (abs(startX) * 2)
        val croppedHeight = actualHeight - (abs(startY) * 2)

        val scaledBitmap =
            Bitmap.createScaledBitmap(bitmap, actualWidth, actualHeight, true)

        val croppedBitmap =
            Bitmap.createBitmap(
                scaledBitmap,
                abs(startX),
                abs(startY),
                croppedWidth,
                croppedHeight
            )


        var xCoord = 0
        var yCoord = 0
        var row = 0
        for (i in 0 until rows) {
            var col = 0
            xCoord = 0
            for (j in 0 until cols) {
                val puzzlePiece = try {
                    Bitmap.createBitmap(croppedBitmap, xCoord, yCoord, pieceWidth, pieceHeight)
                } catch (e: Exception) {
                    e.printStackTrace()
                    continue
                }

                val piece = PuzzleTile(applicationContext)
                piece.setImageBitmap(puzzlePiece)
                // The solved position is the block's offset plus the image view's left and top;
                // the win menu action puts it back into leftMargin and topMargin.
                piece.initX = imageView.left + xCoord
                piece.initY = imageView.top + yCoord
                piece.pieceWidth = pieceWidth
                piece.pieceHeight = pieceHeight
                piece.initRow = row
                piece.initCol = col

                piece.currentRow = row
                piece.currentCol = col

                piece.setImageBitmap(puzzlePiece)

                // creating a bitmap of the tile's size
                val mutableBitmap = Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.ARGB_8888)
                // creating a canvas
                val canvas = Canvas(mutableBitmap)
                val paint = Paint()
                paint.setAntiAlias(true)
                paint.setColor(Color.parseColor("#252525"))
                // With tileBorder 0 the stroke keeps Paint's default width.
                if (tileBorder > 0)
                    paint.setStrokeWidth(tileBorder.dp.toFloat())

                //drawing border
                canvas.drawLine(0f, 0f, pieceWidth.toFloat(), 0f, paint)
                canvas.drawLine(pieceWidth.toFloat(), 0f, pieceWidth.toFloat(), pieceHeight.toFloat(), paint)
                canvas.drawLine(pieceWidth.toFloat(), pieceHeight.toFloat(), 0f, pieceHeight.toFloat(), paint)
                canvas.drawLine(0f, pieceHeight.toFloat(), 0f, 0f, paint)

                if (showNumber) {
                    val textPaint = Paint()
                    textPaint.textSize = 44f
                    textPaint.textAlign = Paint.Align.RIGHT
                    textPaint.isFakeBoldText
                    textPaint.color = Color.WHITE
                    textPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK)
                    // Numbers count from 1 in reading order: on a 4-column board, row 1 col 2
                    // shows 4 * 1 + 2 + 1 = 7.
                    val num = (cols * row + col + 1).toString()
                    // Right-aligned, so the text ends 30 px left of the right edge, with its
                    // baseline 30 px above the bottom.
                    canvas.drawText(num, pieceWidth - 30f, pieceHeight - 30f, textPaint)
                }

                // The picture is drawn last, blended with OVERLAY onto the border and number
                // already on the canvas, and the composite replaces the plain piece set above.
                paint.setXfermode(
                    PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
                )
                canvas.drawBitmap(puzzlePiece, 0F, 0F, paint)
                piece.setImageBitmap(mutableBitmap)


                tempPictureList.add(piece)
                // index equals the tile's place in this list; saveGameState stores it and
                // loadGameState finds tiles by it.
                piece.index = tempPictureList.indexOf(piece)
                xCoord += pieceWidth
                col++
            }
            yCoord += pieceHeight
            row++
        }
        return tempPictureList
    }

    /**
     * Returns [left, top, width, height] of the drawable as drawn, from the image matrix scale and
     * the view size, taking the drawable as centred; all zeros when there is no drawable. Example:
     * a 2000 x 1500 bitmap at scale 0.677 in a 1016 x 1016 view draws about 1354 x 1016, giving
     * left (1016 - 1354) / 2 = -169 and top 0.
     */
    private fun getBitmapPositionInsideImageView(imageView: ImageView?): IntArray {
        val result = IntArray(4)
        if (imageView?.drawable == null) return result

        val matrixValues = FloatArray(9)
        imageView.imageMatrix.getValues(matrixValues)
        val scaleX = matrixValues[Matrix.MSCALE_X]
        val scaleY = matrixValues[Matrix.MSCALE_Y]

        val d = imageView.drawable
        val origW = d.intrinsicWidth
        val origH = d.intrinsicHeight
        val actW = Math.round(origW * scaleX)
        val actH = Math.round(origH * scaleY)
        result[2] = actW
        result[3] = actH
        val imgViewW: Int = imageView.getWidth()
        val imgViewH: Int = imageView.getHeight()
        val top: Int = (imgViewH - actH) / 2
        val left: Int = (imgViewW - actW) / 2
        result[0] = left
        result[1] = top

        return result
    }




    companion object{
        /**
         * Returns a new bitmap of the whole source rotated by angle degrees with filtering; the
         * result is sized to the rotated bounds, so turning 400 x 300 by 90 gives 300 x 400.
         */
        fun rotateImage(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(
                source,
                0,
                0,
                source.width,
                source.height,
                matrix,
                true
            )
        }
    }

    /**
     * Uses the same two-pass sampled decode as setPicFromAsset, from a file path, then applies the
     * EXIF orientation tag: rotations of 90, 180 and 270 turn the bitmap, and any other value
     * leaves it as decoded.
     */
    private fun setPicFromPath(mCurrentPhotoPath: String, imageView: ImageView) {
        val targetW = imageView.width
        val targetH = imageView.height
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        var img = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
        try {
            val ei = ExifInterface(mCurrentPhotoPath)
            val orientation: Int = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> img =
                    rotateImage(img, 90f)

                ExifInterface.ORIENTATION_ROTATE_180 -> img =
                    rotateImage(img, 180f)

                ExifInterface.ORIENTATION_ROTATE_270 -> img =
                    rotateImage(img, 270f)
            }
        } catch (e: IOException) {
            // If the EXIF data cannot be read, the toast reports it and the unrotated bitmap is
            // still shown.
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
        imageView.setImageBitmap(img)
    }



    /**
     * Writes the whole board to the puzzle@v3 preferences: a JSON array holding each tile's
     * margins, current cell and index, plus rows, cols and the move count. It needs a built board
     * and a non-null move count. The picture is stored under exactly one key, preferring imageUri,
     * then assetName, then imagePath; all three are removed first so a key from an earlier picture
     * cannot remain.
     */
    fun saveGameState() {
        val tiles = tiles!!
        val tilesList = ArrayList<PuzzleTilePersist>()
        for (tile in tiles) {
            val params = tile.layoutParams as RelativeLayout.LayoutParams
            tilesList.add(
                PuzzleTilePersist(
                    params.leftMargin,
                    params.topMargin,
                    tile.currentRow,
                    tile.currentCol,
                    tile.index
                )
            )
        }

        val sharedPref = getSharedPreferences("puzzle@v3", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val gson = GsonBuilder().create()
        editor.putString("tiles", gson.toJson(tilesList))
        editor.putInt("rows", rows)
        editor.putInt("cols", cols)
        editor.putInt("moves", moves.value!!)

        val assetName = intent.getStringExtra("assetName")
        val imageUri = intent.getStringExtra("imageUri")
        val imagePath = intent.getStringExtra("imagePath")
        editor.remove("imageUri")
        editor.remove("assetName")
        editor.remove("imagePath")


        if (imageUri != null)
            editor.putString("imageUri", imageUri)
        else if (assetName != null)
            editor.putString("assetName", assetName)
        else if (imagePath != null)
            editor.putString("imagePath", imagePath)

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Checks that the save belongs to the intent's picture, testing whichever of assetName,
     * imageUri or imagePath the intent has first, and that a size was saved, since a size of 0
     * means no save. It then sets rows and cols, chooses the fullscreen layout by the size's place
     * in sizes as changePuzzleSize does, and builds the board without shuffling; onReady restores
     * positions once the tiles exist.
     */
    private fun loadGameState(): Boolean {
        val sharedPref = getSharedPreferences("puzzle@v3", Context.MODE_PRIVATE)
        val gson = Gson()
        // A missing tiles entry yields null here.
        val tilesList = gson.fromJson<ArrayList<PuzzleTilePersist>>(
            sharedPref.getString("tiles", null),
            object : TypeToken<ArrayList<PuzzleTilePersist?>?>() {}.type
        )
        if(intent.getStringExtra("assetName")!=null) {
            if (sharedPref.getString("assetName", null) != intent.getStringExtra("assetName"))
                return false
        }else if (intent.getStringExtra("imageUri") != null) {
            if (sharedPref.getString("imageUri", null) != intent.getStringExtra("imageUri"))
                return false
        } else if (intent.getStringExtra("imagePath") != null) {
            if (sharedPref.getString("imagePath", null) != intent.getStringExtra("imagePath"))
                return false
        }


        val rows = sharedPref.getInt("rows", 0)
        val cols = sharedPref.getInt("cols", 0)
        if (rows == 0 || cols == 0) {
            return false
        }
        this.rows = rows
        this.cols = cols

        binding.puzzleSizeText.text = "$rows x $cols"
        createPuzzle(true,sizes.indexOf(mapOf(rows to cols)) > 1 && sizes.indexOf(mapOf(rows to cols)) != sizes.size - 1) {
            val moves = sharedPref.getInt("moves", 0)
            this@PuzzleActivity.moves.value = moves
            for (persist in tilesList!!) {
                // Each saved record finds its tile by index, so the order of the JSON array does
                // not matter.
                val tile = tiles!!.find { it.index == persist.index }!!
                val params = tile.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = persist.leftMargin
                params.topMargin = persist.topMargin
                tile.layoutParams = params
                tile.currentRow = persist.currentRow
                tile.currentCol = persist.currentCol
            }
        }

        return true
    }




    /**
     * Removes every key saveGameState writes, so loadGameState then reads a size of 0 and
     * declines.
     */
    fun removeGameSave() {
        val editor = getSharedPreferences("puzzle@v3", Context.MODE_PRIVATE).edit()
        editor.remove("tiles")
        editor.remove("rows")
        editor.remove("cols")
        editor.remove("moves")
        editor.remove("imageUri")
        editor.remove("assetName")
        editor.remove("imagePath")
        editor.apply()
    }


    /**
     * Hides the status and navigation bars; a swipe from the edge shows them briefly without
     * leaving this mode.
     */
    private fun hideSystemBars() {
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView) ?: return
        // Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())


    }


    /**
     * Parity test for a sliding board: the values are the tiles' current cell numbers in list
     * order, and the result depends on the inversions among them. With an odd column count the
     * inversions must be even; with an even count, the parity needed flips with the blank's row
     * counted from the bottom, taken from the blank's list position. Example on 4 x 4 with the
     * blank at list position 14: its row from the bottom is 4 - 1 - 3 = 0, so an odd inversion
     * count is needed. Null entries are skipped in the count.
     */
    private fun isSolvable(shuffledTiles: ArrayList<PuzzleTile?>, rows: Int, cols: Int): Boolean {
        var inversions = 0
        val puzzleValues = shuffledTiles.filterNotNull().map { it.currentRow * cols + it.currentCol }

        for (i in 0 until puzzleValues.size - 1) {
            for (j in i + 1 until puzzleValues.size) {
                if (puzzleValues[i] > puzzleValues[j]) {
                    inversions++
                }
            }
        }

        val blankTileIndex = shuffledTiles.indexOfFirst { it?.isBlank ?: false }
        val blankTileRowFromBottom = rows - 1 - (blankTileIndex / cols)

        return if (cols % 2 == 1) {
            inversions % 2 == 0
        } else {
            if (blankTileRowFromBottom % 2 == 0) {
                inversions % 2 != 0
            } else {
                inversions % 2 == 0
            }
        }
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_puzzle, menu)


        // The action_win_dev item is always hidden here.
        menu.findItem(R.id.action_win_dev).isVisible = false


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow closes the activity.
            android.R.id.home -> {
                finish()
                true
            }

            // Puts every tile back at its solved margins and cell, then runs the normal win check.
            R.id.action_win_dev -> {
                val tiles = tiles!!
                for (tile in tiles) {
                    val params = tile.layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = tile.initX
                    params.topMargin = tile.initY
                    tile.layoutParams = params
                    tile.currentRow = tile.initRow
                    tile.currentCol = tile.initCol
                }
                checkGameWon()

                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * One tile's saved state for Gson: margins in pixels, its current cell, and the index used to
     * find the tile again.
     */
    data class PuzzleTilePersist(
        val leftMargin: Int,
        val topMargin: Int,
        var currentRow: Int,
        var currentCol: Int,
        val index: Int
    )
}

/**
 * Top-level, so there is one value for the whole process; it starts true and
 * PuzzleActivity.onCreate sets it to false.
 */
var firstPuzzleSession: Boolean = true
