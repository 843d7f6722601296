package com.dravanor.findmynumber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void checkboxShowsAndStoresFullDetails() {
        MainActivity main = MainActivityTest.launch(MainActivityTest.PERMISSIONS);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(main);
        pref.edit().putBoolean("FULL_DETAILS", true).commit();
        main.findViewById(R.id.btnSettings).performClick();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBoxPreference) activity.findPreference("FULL_DETAILS")).isChecked());

        ListView list = activity.getListView();
        list.performItemClick(null, 0, 0);
        assertFalse(pref.getBoolean("FULL_DETAILS", true));
        list.performItemClick(null, 0, 0);
        assertTrue(pref.getBoolean("FULL_DETAILS", false));
    }
}
