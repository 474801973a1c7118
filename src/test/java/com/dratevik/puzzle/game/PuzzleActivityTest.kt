/*
 * Tests the puzzle screen. Each test opens PuzzleActivity on a bundled picture through
 * AppTest.puzzle(), reads the board from each tile's currentRow and currentCol, and taps tiles as
 * the touch listener receives them. Running the looper for 300 ms then lets a slide finish and
 * unlocks touch. After a move, the game state is in the "puzzle@v3" preferences; tests read it
 * there and reopen it with the shouldLoadSave extra. The available sizes follow the screen, which
 * is set through qualifiers before the activity starts.
 */
package com.dratevik.puzzle.game

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.dratevik.puzzle.game.activities.PuzzleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleActivityTest : AppTest() {

    /**
     * Read through a getter on each use. It holds the saved game: moves, asset name, tiles as
     * JSON, rows and cols.
     */
    private val save get() = app.getSharedPreferences("puzzle@v3", Context.MODE_PRIVATE)

    @Test
    fun newPuzzleCutsThePictureIntoAShuffledSolvableBoard() {
        val activity = puzzle()
        val tiles = activity.tiles!!
        assertEquals(16, tiles.size)
        assertEquals(16, activity.binding.puzzleBoard.childCount)
        assertEquals("0 Moves", activity.binding.moves.text.toString())
        assertEquals("4 x 4", activity.binding.puzzleSizeText.text.toString())
        // Every part of the picture, row by row, the bottom-right one the hidden blank.
        assertEquals(solved().flatten(), tiles.map { it.initRow * 4 + it.initCol })
        // The bottom-right part is the blank and is not drawn.
        assertTrue(tiles.last().isBlank && tiles.last().visibility == View.GONE)
        // Each of the 15 shown tiles carries a piece exactly one tile wide.
        assertEquals(15, tiles.count { it.visibility == View.VISIBLE && it.drawable.intrinsicWidth == it.pieceWidth })
        // Each tile stands on a cell of its own, where its margins put it.
        assertEquals(16, tiles.map { it.currentRow to it.currentCol }.toSet().size)
        for (tile in tiles) {
            val params = tile.layoutParams as RelativeLayout.LayoutParams
            // The margins place a tile at its cell: with pieceWidth 80, column 2 sits 160 px right
            // of the image's left edge.
            assertEquals(activity.binding.image.left + tile.currentCol * tile.pieceWidth, params.leftMargin)
            assertEquals(activity.binding.image.top + tile.currentRow * tile.pieceHeight, params.topMargin)
        }
        val board = activity.board().flatten()
        assertNotEquals(solved().flatten(), board)
        // Reached by legal slides: the permutation's parity is that of the blank's distance home.
        var inversions = 0
        // Counts the out-of-order pairs in the row-by-row board, with the blank counted as tile
        // 15.
        for (i in board.indices) for (j in i + 1 until board.size) if (board[i] > board[j]) inversions++
        val blank = activity.blank()
        // On 4 x 4 the blank's home is (3, 3), so its distance from home is 6 − row − col. Each
        // single-cell slide swaps the blank with one tile, which flips the inversion parity and
        // changes that distance by one, so the two parities stay equal. For example, with the
        // blank at (2, 3) the distance is 1 and the inversion count is odd.
        assertEquals((6 - blank.currentRow - blank.currentCol) % 2, inversions % 2)
    }

    @Test
    fun tapSlidesTheLineTowardTheBlankCountsAMoveAndSaves() {
        val activity = puzzle()
        val blank = activity.blank()
        // The far end of the blank's row: column 3 when the blank is at column 0, else column 0.
        val target = if (blank.currentCol == 0) 3 else 0
        val inLine = activity.tileAt(blank.currentRow, target)
        // One row and one column over, wrapping at the edges, so this tile is never in the blank's
        // row or column and cannot slide.
        val offLine = activity.tileAt((blank.currentRow + 1) % 4, (blank.currentCol + 1) % 4)

        tap(offLine)
        assertEquals(0, activity.moves.value)

        tap(inLine)
        // Touch stays locked while the slide animates.
        assertTrue(activity.touchLocked)
        val during = activity.board()
        // A tap in the blank's column during the lock leaves the board unchanged.
        tap(activity.tileAt((blank.currentRow + 1) % 4, blank.currentCol))
        assertEquals(during, activity.board())
        idle(300)

        assertFalse(activity.touchLocked)
        // Every tile between the tapped one and the blank moved one cell, and the blank took the
        // tapped tile's cell.
        assertEquals(target, blank.currentCol)
        // Sliding several tiles still counts one move.
        assertEquals("1 Moves", activity.binding.moves.text.toString())
        assertEquals(1, save.getInt("moves", 0))
        assertEquals("circle.png", save.getString("assetName", null))
        assertTrue(save.getString("tiles", null)!!.contains("\"currentCol\":${inLine.currentCol}"))
        val params = inLine.layoutParams as RelativeLayout.LayoutParams
        assertEquals(activity.binding.image.left + inLine.currentCol * inLine.pieceWidth, params.leftMargin)
    }

    @Test
    fun slidesMoveRowsAndColumnsBothWays() {
        val activity = puzzle()
        // Starts from the solved board, with the blank in the bottom-right corner.
        activity.arrange(solved())
        // Row to the right, column down, row to the left, column up: each tile moves one cell.
        tap(activity.tileAt(3, 0)); idle(300)
        // Tiles 12, 13 and 14 moved right, and the blank is now at (3, 0).
        assertEquals(listOf(15, 12, 13, 14), activity.board()[3])
        tap(activity.tileAt(0, 0)); idle(300)
        assertEquals(listOf(15, 0, 4, 8), activity.board().map { it[0] })
        tap(activity.tileAt(0, 3)); idle(300)
        assertEquals(listOf(1, 2, 3, 15), activity.board()[0])
        tap(activity.tileAt(3, 3)); idle(300)
        // Four taps moved twelve tiles, and the count is four: one move per tap.
        assertEquals(listOf(7, 11, 14, 15), activity.board().map { it[3] })
        assertEquals(4, activity.moves.value)
    }

    @Test
    fun lastSlideIntoPlaceWinsAndLeavesNoSave() {
        val first = puzzle()
        // Tiles 14 and 15 are swapped in the last row, putting the blank at (3, 2) and tile 14 one
        // slide from home.
        val oneSlideFromSolved = solved().map { it.toMutableList() }.apply { this[3][2] = 15; this[3][3] = 14 }
        first.arrange(oneSlideFromSolved)
        first.moves.value = 7
        // Saves the arranged board with 7 moves and closes, so the next activity can load it.
        first.saveGameState()
        first.finish()

        // With shouldLoadSave, the new activity loads the saved game instead of shuffling.
        val activity = puzzle(first.intent.putExtra("shouldLoadSave", true))
        assertEquals(oneSlideFromSolved, activity.board())
        tap(activity.tileAt(3, 3))
        idle(300)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // 7 saved moves plus the winning slide.
        assertEquals("8 moves", dialog.findViewById<TextView>(R.id.pieces_count).text.toString())
        val animations = listOf(R.id.animation_view, R.id.confetti_animation_view).map { dialog.findViewById<LottieAnimationView>(it) }
        // Lottie loads both animations off the main thread. This polls up to 50 rounds of 20 ms
        // plus looper time.
        for (i in 0 until 50) {
            if (animations.all { it.composition != null }) break
            Thread.sleep(20)
            idle()
        }
        assertTrue(animations.all { it.composition != null })
        // Winning clears the saved tiles and asset name.
        assertNull(save.getString("tiles", null))
        assertNull(save.getString("assetName", null))
        dialog.findViewById<View>(R.id.dialog_new_game_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sizeButtonCyclesTheSizesAndAsksOnceAMoveIsMade() {
        // Starts a 4 x 4 puzzle and checks that the screen in pixels matches the qualifiers. Then,
        // for each listed size, it presses the button once and checks the label, the tile count
        // and the saved rows and cols.
        fun cycle(screen: Pair<Int, Int>, sizes: List<String>): PuzzleActivity {
            val activity = puzzle()
            val metrics = app.resources.displayMetrics
            assertEquals(screen, metrics.widthPixels to metrics.heightPixels)
            for (size in sizes) {
                activity.binding.puzzleSizeButton.performClick()
                idle(100)
                val (rows, cols) = size.split(" x ").map { it.toInt() }
                assertEquals(size, activity.binding.puzzleSizeText.text.toString())
                assertEquals(rows * cols, activity.binding.puzzleBoard.childCount)
                assertEquals(rows to cols, save.getInt("rows", 0) to save.getInt("cols", 0))
                // The screen-derived sizes fill the screen from top to bottom.
                assertEquals(rows > 5, activity.binding.container.height - activity.binding.image.height < rows)
            }
            return activity
        }
        // On the default screen the first derived size is 5 x 4, which the list already holds.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp")
        // Each list ends back at 4 x 4, so the button wraps around after the largest size.
        cycle(320 to 470, listOf("5 x 4", "7 x 5", "8 x 6", "3 x 3", "4 x 4")).finish()
        RuntimeEnvironment.setQualifiers("w360dp-h640dp")
        // The taller screen gives more derived sizes: 7 x 4, 8 x 5 and 10 x 6.
        val activity = cycle(360 to 640, listOf("5 x 4", "7 x 4", "8 x 5", "10 x 6", "3 x 3", "4 x 4"))

        val blank = activity.blank()
        // The tile one column right of the blank, wrapping to column 0, is in the blank's row, so
        // the tap slides and counts a move.
        tap(activity.tileAt(blank.currentRow, (blank.currentCol + 1) % 4)); idle(300)
        val board = activity.board()
        // With a move made, the button asks first, and the negative answer keeps the board and
        // size.
        activity.binding.puzzleSizeButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(100)
        assertEquals(board, activity.board())
        assertEquals("4 x 4", activity.binding.puzzleSizeText.text.toString())

        activity.binding.puzzleSizeButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        // Confirming moves to the next size, 5 x 4, on a new board with no moves.
        assertEquals("5 x 4", activity.binding.puzzleSizeText.text.toString())
        assertEquals("0 Moves", activity.binding.moves.text.toString())
    }

    @Test
    fun peekSwapsThePictureAndTheBoard() {
        val activity = puzzle()
        activity.binding.peekButton.performClick()
        // Read right after the click, with no looper time between.
        assertEquals(1f to 0f, activity.binding.image.alpha to activity.binding.puzzleBoard.alpha)
        activity.binding.peekButton.performClick()
        assertEquals(0f to 1f, activity.binding.image.alpha to activity.binding.puzzleBoard.alpha)
    }

    @Test
    fun fullscreenHidesTheBarsAndBackBringsThemBackBeforeLeaving() {
        val activity = puzzle()
        activity.binding.actionFullscreen.performClick()
        // 600 ms of looper time lets the bars finish hiding.
        idle(600)
        assertEquals(View.GONE, activity.binding.toolbar.visibility)
        assertEquals(View.GONE, activity.binding.bottomToolbar.visibility)

        // The first back only leaves fullscreen.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(600)
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.binding.toolbar.visibility)
        assertEquals(View.VISIBLE, activity.binding.bottomToolbar.visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        val other = puzzle()
        // Outside fullscreen, the toolbar's up button leaves at once.
        shadowOf(other).clickMenuItem(android.R.id.home)
        assertTrue(other.isFinishing)
    }

    @Test
    fun resumeReopensTheSavedSizeTilesAndMoves() {
        val first = puzzle("square.png")
        // The first press turns the default 4 x 4 into 5 x 4.
        first.binding.puzzleSizeButton.performClick()
        idle(100)
        val blank = first.blank()
        // Two columns over in the blank's row, wrapping, is always two cells away: a two-tile
        // slide that counts one move and saves.
        tap(first.tileAt(blank.currentRow, (blank.currentCol + 2) % 4)); idle(300)
        val board = first.board()
        first.finish()

        val main = main()
        // The save makes the main screen offer the game again, with its picture.
        assertEquals(View.VISIBLE, main.binding.resumeGameDialog.visibility)
        assertTrue(main.binding.savedGameImageView.drawable != null)
        main.binding.resumeGameDialog.performClick()
        val intent = started(main)
        assertTrue(intent.getBooleanExtra("shouldLoadSave", false))

        val resumed = puzzle(intent)
        assertEquals("5 x 4", resumed.binding.puzzleSizeText.text.toString())
        // The resumed puzzle has the saved size, board and move count.
        assertEquals(board, resumed.board())
        assertEquals("1 Moves", resumed.binding.moves.text.toString())
    }
}
