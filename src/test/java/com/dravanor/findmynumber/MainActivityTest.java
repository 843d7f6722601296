/*
 * Robolectric tests that start MainActivity through the launcher intent and check what it does on
 * start, how server flags, permissions and network gate its buttons, and how FULL_DETAILS gets
 * set. Every test goes through launch, which grants the given permissions, builds the activity and
 * runs pending main-looper work. The auth and database classes each keep one static instance, so
 * before each test resetStandIns clears the signed-in user, the auth listeners and the settings
 * node.
 */
package com.dravanor.findmynumber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The exact pair MainActivity is expected to request, and the set launch grants for tests that
     * need a fully permitted app.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void resetStandIns() {
        FirebaseAuth.reset();
        // Removes the whole settings node so both flags read as absent; the contacts node is left
        // as it is.
        FirebaseDatabase.getInstance().getReference("settings").setValue(null);
    }

    /** Launches MainActivity as the manifest does. */
    static MainActivity launch(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the listed permissions are granted; launch() with none leaves MainActivity to
        // request both.
        shadowOf(app).grantPermissions(granted);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is MainActivity, so the tests start it the way a
        // device would.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs callbacks posted to the main looper during setup, such as the ad's load failure,
        // before any test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertToast(MainActivity activity, int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startSignsInAsksForPermissionsAndLoadsTheAd() {
        MainActivity activity = launch();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No ad ever fills in these tests, so the first Ads log entry is expected to record the
        // failure callback.
        assertEquals("onAdFailedToLoad", ShadowLog.getLogsForTag("Ads").get(0).msg);
    }

    @Test
    public void signedOutUserIsSignedInAgain() {
        launch(PERMISSIONS);
        FirebaseAuth.getInstance().signOut();
        // signOut notifies the auth listeners at once, and MainActivity's listener is expected to
        // sign in again, so a user exists right after.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void nameByNumberFollowsTheServerFlag() {
        assertSearchFollowsFlag(R.id.btnNameByPhone, "settings/allow_numbers", "NAME_BY_NUMBER");
    }

    @Test
    public void numberByNameFollowsTheServerFlag() {
        assertSearchFollowsFlag(R.id.btnNumberByName, "settings/allow_names", "NUMBER_BY_NAME");
    }

    private void assertSearchFollowsFlag(int button, String flag, String type) {
        MainActivity activity = launch(PERMISSIONS);
        View view = activity.findViewById(button);
        view.performClick();
        // With no flag stored, the first click is expected to show the loading toast and start
        // nothing; toasts are then cleared so the second click can be checked for its absence.
        assertTrue(ShadowToast.showedToast("LOADING DATA"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        view.performClick();
        assertFalse(ShadowToast.showedToast("LOADING DATA"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("TYPE"));

        // With the flag stored as false, a click must open no search and show the we-working-on-it
        // dialog instead.
        FirebaseDatabase.getInstance().getReference(flag).setValue(false);
        view.performClick();
        // getNextStartedActivity consumes each started intent, so null here means this click
        // started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.we_working_on_it),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void permissionsAndNetworkGateTheButtons() {
        MainActivity activity = launch(Manifest.permission.READ_CONTACTS);
        Object request = shadowOf(activity).getLastRequestedPermission();
        activity.findViewById(R.id.btnNameByPhone).performClick();
        assertToast(activity, R.string.in_order_to_use_app_allow_permission);
        // A click without both permissions must request them again, which gives a new request
        // object.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        ShadowToast.reset();
        activity.findViewById(R.id.btnSettings).performClick();
        assertToast(activity, R.string.in_order_to_use_app_allow_permission);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With permissions granted but no active network, the button must report no network access
        // instead of searching.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnNumberByName).performClick();
        assertToast(activity, R.string.no_network_access);
    }

    @Test
    public void settingsShowAndStoreFullDetails() {
        MainActivity main = launch(PERMISSIONS);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(main);
        // Stored before settings opens, so the checkbox must show the stored value when created.
        pref.edit().putBoolean("FULL_DETAILS", true).commit();
        main.findViewById(R.id.btnSettings).performClick();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBoxPreference) activity.findPreference("FULL_DETAILS")).isChecked());

        ListView list = activity.getListView();
        // Clicking the first row toggles the checkbox, and the preference follows each toggle:
        // true, then false, then true again.
        list.performItemClick(null, 0, 0);
        assertFalse(pref.getBoolean("FULL_DETAILS", true));
        list.performItemClick(null, 0, 0);
        assertTrue(pref.getBoolean("FULL_DETAILS", false));
    }

    @Test
    public void tenthWelcomeTapTurnsOnFullDetails() {
        MainActivity activity = launch(PERMISSIONS);
        // Nine taps must not write the key at all; only the tenth sets it to true.
        for (int i = 0; i < 9; i++) {
            activity.findViewById(R.id.tvWelcome).performClick();
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(pref.contains("FULL_DETAILS"));
        activity.findViewById(R.id.tvWelcome).performClick();
        assertTrue(pref.getBoolean("FULL_DETAILS", false));
    }
}
