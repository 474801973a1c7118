package com.dratevik.puzzle.game

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.dratevik.puzzle.game.activities.PuzzleActivity
import kotlin.math.absoluteValue

class TouchListener(val activity: PuzzleActivity) : View.OnTouchListener {

    private var xDelta: Float = 0.0f
    private var yDelta: Float = 0.0f

    /**
     * Only ACTION_UP acts; returning true keeps receiving the rest of the gesture.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val tile = view as PuzzleTile

        val action = motionEvent.action and MotionEvent.ACTION_MASK
        if (action == MotionEvent.ACTION_UP) {
            if (isJustClick(tile) && !activity.touchLocked && checkIfMovable(tile)) {
                // Counts one move per tap, even when several tiles slide together, before the win
                // check in moveToBlank reads the count.
                activity.moves.value = activity.moves.value?.plus(1)
                moveToBlank(tile)
            }
        }
        return true
    }

    /**
     * True when the tile sits within 5 pixels of its grid slot, so a dragged tile is not treated
     * as a click.
     */
    private fun isJustClick(tile: PuzzleTile): Boolean {
        val lParams = tile.layoutParams as RelativeLayout.LayoutParams
        val yAxis = tile.currentRow * tile.pieceHeight + activity.binding.image.top
        val currentYAxis = lParams.topMargin
        val xAxis = tile.currentCol * tile.pieceWidth + activity.binding.image.left
        val currentXAxis = lParams.leftMargin
        // The horizontal difference is not made absolute, so any tile left of its slot also
        // passes.
        return (yAxis - currentYAxis).absoluteValue < 5 && (xAxis - currentXAxis) < 5
    }

    private fun moveToBlank(tile: PuzzleTile) {
        /**
         * 1. Find the blank tile, whilst also caching the tile that's supposed to
         * be moving right now, into a separate variable (tile).
         */
        val blankTile = activity.tiles!!.find { it.isBlank }
        /**
         * 2. Find out if we're moving horizontally or vertically.
         * We don't have to check the rows and cols variables respectively,
         * as the one that has the same value before and after moving
         * marks the direction we're moving in. So if they're equal
         * before performing the click, they're equal after as well.
         * This also tells us to which direction we're moving.
         */
        val isMovingHorizontally = tile.currentRow == blankTile!!.currentRow
        // Both flags are true only for the blank tile itself.
        val isMovingVertically = tile.currentCol == blankTile.currentCol

        val lParams = tile.layoutParams as RelativeLayout.LayoutParams
        if (isMovingHorizontally) {
            // The blank takes the tapped tile's column and margin, captured before any tile gets a
            // new value.
            val newCol = tile.currentCol
            val newMargin = lParams.leftMargin
            val isMovingRightwards = tile.currentCol < blankTile.currentCol
            // Each tile in the row takes over the position of its neighbour towards the blank tile
            for (col in tile.currentCol toward blankTile.currentCol) {

                // Finds tiles by currentRow and currentCol, which stay unchanged until the apply
                // loop below; updating them here would break these lookups.
                val movingTile = activity.tiles!!.find { tileIt ->
                    tileIt.currentRow == tile.currentRow && tileIt.currentCol == col
                }
                val nextTile = activity.tiles!!.find { tileIt ->
                    tileIt.currentRow == tile.currentRow && tileIt.currentCol == (if (isMovingRightwards) col + 1 else col - 1)
                }
                // At the last column of the range the neighbour lies past the blank and is null at
                // the grid edge; otherwise the blank itself receives a value that is overwritten
                // after the loop.
                if (nextTile != null && movingTile != null) {
                    val nextLParams = nextTile.layoutParams as RelativeLayout.LayoutParams
                    movingTile.newLeftMargin = nextLParams.leftMargin
                    movingTile.newCol = nextTile.currentCol
                }
            }
            blankTile.newCol = newCol
            blankTile.newLeftMargin = newMargin
        }
        if (isMovingVertically) {
            // The blank takes the tapped tile's row and top margin, captured before the loop.
            val newRow = tile.currentRow
            val newTopMargin = lParams.topMargin
            val isMovingDownwards = tile.currentRow < blankTile.currentRow
            // Each tile in the column takes over the position of its neighbour towards the blank tile
            for (row in tile.currentRow toward blankTile.currentRow) {

                val movingTile = activity.tiles!!.find { tileIt ->
                    tileIt.currentCol == tile.currentCol && tileIt.currentRow == row
                }
                val nextTile = activity.tiles!!.find { tileIt ->
                    tileIt.currentCol == tile.currentCol && tileIt.currentRow == (if (isMovingDownwards) row + 1 else row - 1)
                }
                // Same edge handling as the horizontal case: the blank's entry is overwritten after
                // the loop.
                if (nextTile != null && movingTile != null) {
                    val nextLParams = nextTile.layoutParams as RelativeLayout.LayoutParams
                    movingTile.newTopMargin = nextLParams.topMargin
                    movingTile.newRow = nextTile.currentRow
                }
            }
            blankTile.newRow = newRow
            blankTile.newTopMargin = newTopMargin
        }

        /**
         * Go through all the moves gathered up and set the values above separately for ANIM AND LOGIC
         * so you dont move the tiles under the player's nose.
         */
        activity.tiles!!.forEach { tileStep ->
            tileStep.newCol?.let { col ->
                tileStep.currentCol = col
                tileStep.newCol = null
            }
            tileStep.newRow?.let { row ->
                tileStep.currentRow = row
                tileStep.newRow = null
            }
            tileStep.newLeftMargin?.let { newLeftMargin ->
                val leftMargin = (tileStep.layoutParams as RelativeLayout.LayoutParams).leftMargin
                // Each animation runs from the tile's current margin to the slot it takes over.
                performAnim(tileStep, leftMargin, newLeftMargin)
                tileStep.newLeftMargin = null
            }
            tileStep.newTopMargin?.let { newTopMargin ->
                val topMargin = (tileStep.layoutParams as RelativeLayout.LayoutParams).topMargin
                performAnim(tileStep, topMargin, newTopMargin, "top")
                tileStep.newTopMargin = null
            }
        }

        // Checked right after logical positions change, before animations end.
        activity.checkGameWon()
    }

    /**
     * Direction "left" animates leftMargin and "top" animates topMargin; any other value animates
     * nothing.
     */
    private fun performAnim(tile: PuzzleTile, from: Int, to: Int, direction: String = "left") {
        // Blocks further taps while tiles slide; each finishing animation unlocks and saves, unless
        // the slide won the game.
        activity.touchLocked = true
        val lParams = tile.layoutParams as RelativeLayout.LayoutParams
        val animation = ValueAnimator.ofInt(from, to)
        animation.duration = 200
        animation.addUpdateListener { updatedAnimation ->
            val newValue = updatedAnimation.animatedValue as Int
            if (direction == "left") lParams.leftMargin = newValue
            if (direction == "top") lParams.topMargin = newValue
            // Reassigning layoutParams requests a new layout so the margin change shows on screen.
            tile.layoutParams = lParams
        }
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationEnd(p0: Animator) {
                activity.touchLocked = false
                if (!activity.gameWon) activity.saveGameState()
            }

            override fun onAnimationCancel(p0: Animator) {}

            override fun onAnimationRepeat(p0: Animator) {}
        })
        animation.start()
    }

    /**
     * A tile can move when it shares a row or column with the blank, so one tap may push a whole
     * line.
     */
    private fun checkIfMovable(tile: PuzzleTile): Boolean {
        val blankTile = activity.tiles!!.find { it.isBlank }
        return tile.currentRow == blankTile!!.currentRow ||
                tile.currentCol == blankTile.currentCol
    }

}

/**
 * Inclusive range stepping toward the target either way: 3 toward 1 gives 3, 2, 1; 2 toward 2
 * gives just 2.
 */
infix fun Int.toward(to: Int): IntProgression {
    val step = if (this > to) -1 else 1
    return IntProgression.fromClosedRange(this, to, step)
}
