/*
 * Robolectric tests of SearchActivity reached as a user reaches it: search launches MainActivity
 * with every permission, clicks a search button, builds SearchActivity from the intent that click
 * started, runs one search and returns the adapter's rows. storeContacts sets both server flags to
 * true and stores three contacts keyed by number, and search expects a single click to start
 * SearchActivity. The tests cover matching by number and by name, the FULL_DETAILS row format,
 * empty and unmatched input, and the save and share buttons of a result's dialog.
 */
package com.dravanor.findmynumber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Intents.Insert;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void storeContacts() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("settings/allow_numbers").setValue(true);
        database.getReference("settings/allow_names").setValue(true);
        // "1112" occurs in the first and third numbers and "cohen" in the second and third names,
        // which the tests below rely on.
        database.getReference("contacts/0501112222").setValue("Dana Levi");
        database.getReference("contacts/0503334444").setValue("Avi Cohen");
        database.getReference("contacts/0771112299").setValue("Dana Cohen");
    }

    private List<Object> search(int button, String text) {
        MainActivity main = MainActivityTest.launch(MainActivityTest.PERMISSIONS);
        main.findViewById(button).performClick();
        // The started intent carries the TYPE extra the clicked button chose, so the search mode
        // follows the button.
        activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
        // The rows can be read right after the click because the in-memory database answers the
        // read before the click returns.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvResults)).getAdapter();
        List<Object> rows = new ArrayList<>();
        // The adapter is null when search stopped at empty text, which yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void nameByNumberListsTheNamesOfMatchingNumbers() {
        // Rows follow the node's sorted keys: 0501112222 comes before 0771112299.
        assertEquals(Arrays.asList("Dana Levi", "Dana Cohen"), search(R.id.btnNameByPhone, "1112"));
    }

    @Test
    public void numberByNameIgnoresCase() {
        // Lowercasing both sides lets "cOHEN" match; rows show numbers because this is a name
        // search.
        assertEquals(Arrays.asList("0503334444", "0771112299"), search(R.id.btnNumberByName, "cOHEN"));
    }

    @Test
    public void fullDetailsShowsNameAndNumber() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("FULL_DETAILS", true).commit();
        assertEquals(Arrays.asList("Avi Cohen\n0503334444"), search(R.id.btnNumberByName, "avi"));
    }

    @Test
    public void emptyTextReadsNothingAndNoMatchSaysSo() {
        // A single space trims to empty, so the toast asks for text and no adapter is ever set.
        search(R.id.btnNameByPhone, " ");
        assertEquals(activity.getString(R.string.enter_text_to_search), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.lvResults)).getAdapter());

        // No number contains "999", so the list is empty and the no-results toast shows.
        assertEquals(0, search(R.id.btnNameByPhone, "999").size());
        assertEquals(activity.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowDialogSavesAndSharesTheContact() {
        search(R.id.btnNameByPhone, "0503");
        ((ListView) activity.findViewById(R.id.lvResults)).performItemClick(null, 0, 0);
        // "0503" matches only Avi Cohen, so row 0 opens that contact's dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btnSaveDialog).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(Insert.ACTION, save.getAction());
        assertEquals("Avi Cohen", save.getStringExtra(Insert.NAME));
        assertEquals("0503334444", save.getStringExtra(Insert.PHONE));

        dialog.findViewById(R.id.btnShareDialog).performClick();
        // shareContact wraps the send intent in a chooser, so the actual intent is the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Avi Cohen\n0503334444", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
