/*
 * Checks that SettingsDataStore reads a default UserSettings from a store that holds only invalid
 * enum names for four keys and lacks every other key. The edit writes through the application
 * context's raw settingsDataStore inside pumping, and a fresh SettingsDataStore over the same
 * context then reads the result. Because the store is cleared first, every other field also has to
 * come from its default.
 */
package com.selvolor.camper.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.selvolor.camper.domain.model.UserSettings
import com.selvolor.camper.testing.SettledDataStore
import com.selvolor.camper.testing.pumping
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsDataStoreTest {
    @get:Rule val settled = SettledDataStore()


    @Test
    fun missingKeysAndUnknownEnumNamesReadAsDefaults() = pumping {
        val context: Context = RuntimeEnvironment.getApplication()
        context.settingsDataStore.edit {
            it.clear()
            it[stringPreferencesKey("awning_side")] = "DIAGONAL"
            it[stringPreferencesKey("dark_mode")] = "PURPLE"
            it[stringPreferencesKey("preferred_sun_direction")] = "UP"
            it[stringPreferencesKey("alarm_sensitivity")] = "EXTREME"
        }
        // The whole object is compared, so one field that fails to fall back to its default breaks
        // the test.
        assertEquals(UserSettings(), SettingsDataStore(context).settings.first())
    }
}
