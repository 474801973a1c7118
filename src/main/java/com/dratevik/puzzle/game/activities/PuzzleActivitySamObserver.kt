/*
 * Adapts a one-argument Kotlin function to a LiveData Observer, and onChanged passes each value to
 * that function. Equality and hash come from the wrapped function, so two adapters around the same
 * function count as the same observer.
 */
package com.dratevik.puzzle.game.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class PuzzleActivitySamObserver : Observer<Any?>, FunctionAdapter {
    private val function: Function1<Any?, Unit>

    constructor(function: Function1<Any?, Unit>) : super() {
        this.function = function
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(o: Any?) {
        this.function.invoke(o)
    }
}
