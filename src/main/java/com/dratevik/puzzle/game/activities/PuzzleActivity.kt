package com.dratevik.puzzle.game.activities

/**
 * Top-level mutable flag shared by every caller in the process; starts true.
 */
var firstPuzzleSession: Boolean = true
