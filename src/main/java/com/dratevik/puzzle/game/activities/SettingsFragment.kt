/*
 * Shows the preference list from root_preferences and copies two of its settings into the
 * SETTINGS_SHARED_PREFERENCES file that PuzzleActivity reads. Each accepted change is written
 * there, and then the host activity is recreated.
 */
package com.dratevik.puzzle.game.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dratevik.puzzle.game.R

class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // Returning true lets the switch also keep the new value in its own storage.
            findPreference<SwitchPreferenceCompat>("showNumbers")?.setOnPreferenceChangeListener{ preference, newValue ->

                handleShowNumbersChange(newValue as Boolean)
                true
            }

            // The text is parsed as an integer: "3" is stored as 3, while text such as "abc" shows
            // a toast, and returning false rejects the change, so neither store is updated.
            findPreference<EditTextPreference>("tileBorder")?.setOnPreferenceChangeListener { preference, newValue ->
                val newValueStr = newValue.toString()
                try {
                    val newValueInt = newValueStr.toInt()

                    val sharedPreferences = requireActivity().getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putInt("tileBorder", newValueInt)
                    editor.apply()
                    requireActivity().recreate()

                    true
                } catch (e: NumberFormatException) {
                    Toast.makeText(requireContext(), "Invalid number format", Toast.LENGTH_SHORT).show()
                    false
                }
            }
        }

    /**
     * Stores the switch value as a boolean under showNumbers, then recreates the activity.
     */
    private fun handleShowNumbersChange(newValue: Boolean) {
        val sharedPreferences = requireActivity().getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("showNumbers", newValue)
        editor.apply()
        requireActivity().recreate()
    }

}
