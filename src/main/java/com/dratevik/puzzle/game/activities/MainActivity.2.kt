package com.dratevik.puzzle.game.activities

import android.content.res.Resources

/**
 * Converts dp to pixels with the system display density, truncating; at density 2.75, 10.dp gives
 * 27.
 */
val Int.dp get() = (this*Resources.getSystem().displayMetrics.density).toInt()
