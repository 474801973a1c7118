/*
 * Tests the settings screen as the main menu opens it. Changes go to the
 * SETTINGS_SHARED_PREFERENCES file, and the next puzzle shows them in how it draws its tiles. A
 * change recreates the settings activity, so tests keep the Robolectric controller and call get()
 * each time to reach the current instance.
 */
package com.dratevik.puzzle.game

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.SwitchPreferenceCompat
import com.dratevik.puzzle.game.activities.SETTINGS_SHARED_PREFERENCES
import com.dratevik.puzzle.game.activities.SettingsActivity
import com.dratevik.puzzle.game.activities.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsActivityTest : AppTest() {

    /**
     * A getter, so each use reads from the current test's application.
     */
    private val settings get() = app.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE)

    /** The settings screen as the main menu opens it; a change recreates the activity that it holds. */
    private fun openSettings(): ActivityController<SettingsActivity> {
        val main = main()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // Built from the intent that the menu started, so it receives what the menu sends.
        return Robolectric.buildActivity(SettingsActivity::class.java, started(main)).setup().also { idle() }
    }

    private fun SettingsActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment

    /** Types a tile border into the preference's dialog and presses OK. */
    private fun SettingsActivity.enterBorder(text: String) {
        // Opens the preference's edit dialog. Running the looper lets the dialog show before its
        // field is filled.
        fragment().findPreference<EditTextPreference>("tileBorder")!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The top-left tile's picture in a new puzzle. */
    private fun firstTile(): Bitmap = (puzzle().tiles!!.first().drawable as BitmapDrawable).bitmap

    /**
     * Counts pixels that are exactly opaque white, compared before and after numbers are turned
     * off.
     */
    private fun whitePixels(tile: Bitmap) =
        (0 until tile.width).sumOf { x -> (0 until tile.height).count { y -> tile.getPixel(x, y) == Color.WHITE } }

    @Test
    fun numbersAndBorderSetHereShowInTheNextPuzzle() {
        val before = firstTile()
        assertTrue(whitePixels(before) > 0)

        val screen = openSettings()
        assertEquals("Settings", screen.get().binding.toolbar.title.toString())
        // The switch starts on, so one click turns numbers off.
        screen.get().fragment().findPreference<SwitchPreferenceCompat>("showNumbers")!!.performClick()
        idle()
        assertFalse(settings.getBoolean("showNumbers", true))
        screen.get().enterBorder("3")
        // The border is stored as an integer.
        assertEquals(3, settings.getInt("tileBorder", 0))

        val after = firstTile()
        assertEquals(0, whitePixels(after))
        // The border, 3 dp wide, darkens the tile's edge.
        val y = after.height / 2
        // The pixel one in from the left edge, halfway down, is less red once the border is drawn.
        assertTrue(Color.red(after.getPixel(1, y)) < Color.red(before.getPixel(1, y)))

        shadowOf(screen.get()).clickMenuItem(android.R.id.home)
        // The up button closes settings.
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun borderThatIsNotAWholeNumberIsRefused() {
        val screen = openSettings()
        screen.get().enterBorder("4")
        // After 4 is accepted, letters, empty text and a decimal are each refused with a toast,
        // and 4 stays stored.
        for (text in listOf("abc", "", "2.5")) {
            screen.get().enterBorder(text)
            assertEquals("Invalid number format", ShadowToast.getTextOfLatestToast())
            assertEquals(4, settings.getInt("tileBorder", 0))
        }
    }
}
