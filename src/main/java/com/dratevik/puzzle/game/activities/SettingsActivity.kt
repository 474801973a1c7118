package com.dratevik.puzzle.game.activities

/**
 * Name of the private preferences file that both settings listeners write to.
 */
const val SETTINGS_SHARED_PREFERENCES = "SETTINGS_SHARED_PREFERENCES"
