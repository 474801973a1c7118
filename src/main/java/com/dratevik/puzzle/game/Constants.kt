/*
 * Holds one string constant, reached through the companion object without an instance.
 */
package com.dratevik.puzzle.game

class Constants {

    companion object {
        val PREFERENCES_KEY = "sliding15puzzle"
    }

}
