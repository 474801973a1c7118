package com.dratevik.puzzle.game

/**
 * Inclusive range stepping toward the target either way: 3 toward 1 gives 3, 2, 1; 2 toward 2
 * gives just 2.
 */
infix fun Int.toward(to: Int): IntProgression {
    val step = if (this > to) -1 else 1
    return IntProgression.fromClosedRange(this, to, step)
}
