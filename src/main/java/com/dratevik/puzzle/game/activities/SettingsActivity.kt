/*
 * Settings screen: the activity shows its toolbar with an up arrow and hosts SettingsFragment, and
 * the constant names the preferences file that SettingsFragment writes and PuzzleActivity reads.
 */
package com.dratevik.puzzle.game.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.dratevik.puzzle.game.R
import com.dratevik.puzzle.game.databinding.ActivitySettingsBinding

/**
 * File name for the showNumbers, tileBorder and puzzlesOpenedCount values.
 */
const val SETTINGS_SHARED_PREFERENCES = "SETTINGS_SHARED_PREFERENCES"

/**
 * Hosts SettingsFragment under its own toolbar; the up arrow closes the screen.
 */
class SettingsActivity : AppCompatActivity() {
    lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
    }

    /**
     * The up arrow finishes the activity; other items get the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
