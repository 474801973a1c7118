/*
 * Holds one puzzle piece's image and its grid state: its current row and column, and nullable
 * pending row, column and margins that a move fills in before applying them together.
 */
package com.dratevik.puzzle.game

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

class PuzzleTile(context: Context) : AppCompatImageView(context) {

    var initX: Int = 0
    var initY: Int = 0
    var initRow: Int = 0
    var initCol: Int = 0
    var index: Int = 0
    var pieceWidth: Int = 0
    var pieceHeight: Int = 0
    var currentRow: Int = 0
    var currentCol: Int = 0
    var newRow: Int? = null
    var newCol: Int? = null
    var newLeftMargin: Int? = null
    var newTopMargin: Int? = null
    var isBlank: Boolean = false

}
