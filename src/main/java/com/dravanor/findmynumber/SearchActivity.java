/*
 * Lets the user search the database's contacts node, whose keys are phone numbers and whose values
 * are names, either by number or by name, and lists the matches. onCreate reads the TYPE extra and
 * wires the search button to search, which reads the node once and rebuilds the results list and
 * the shown rows together, so a row's position indexes its ContactObj. A tapped row passes that
 * contact to OptionListDialog. The FULL_DETAILS preference decides whether rows show both name and
 * number.
 */
package com.dravanor.findmynumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the contacts node (number: name) as the TYPE extra says; a result opens OptionListDialog.
 */
public class SearchActivity extends Activity {
    private EditText etSearch;
    private ListView lvResults;
    private SharedPreferences pref;
    private String type;
    /**
     * Holds the contacts in the same order as the list's rows; each completed read replaces it
     * with a new list.
     */
    private List<ContactObj> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Only "NAME_BY_NUMBER" selects number matching; any other value, including a missing
        // extra (null), searches by name.
        type = getIntent().getStringExtra("TYPE");
        etSearch = findViewById(R.id.etSearch);
        lvResults = findViewById(R.id.lvResults);

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a text of only spaces counts as empty and search returns before
                // touching the database.
                search(etSearch.getText().toString().trim());
            }
        });
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works only because results and the adapter's rows are built in the same loop, in
                // the same order.
                new OptionListDialog(SearchActivity.this, results.get(position));
            }
        });
    }

    private void search(final String text) {
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_text_to_search), Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads the whole node once and filters on the device; the listener is not kept, so later
        // changes to the node do not refresh the list.
        FirebaseDatabase.getInstance().getReference("contacts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean byNumber = "NAME_BY_NUMBER".equals(type);
                boolean fullDetails = pref.getBoolean("FULL_DETAILS", false);
                List<String> rows = new ArrayList<>();
                results = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // The key is the number and the value the name; String.valueOf turns a
                    // non-string value into text and null into "null".
                    ContactObj contact = new ContactObj(String.valueOf(child.getValue()), child.getKey());
                    // Number search is a case-sensitive substring test on the key; name search
                    // lowercases both sides, so "cOHEN" matches "Avi Cohen".
                    boolean match = byNumber ? contact.getPhone().contains(text)
                            : contact.getName().toLowerCase().contains(text.toLowerCase());
                    if (match) {
                        results.add(contact);
                        // A row shows the field not searched on, or name and number on two lines
                        // when FULL_DETAILS is set; searching numbers for "1112" lists the names.
                        rows.add(fullDetails ? contact.getName() + "\n" + contact.getPhone()
                                : byNumber ? contact.getName() : contact.getPhone());
                    }
                }
                if (results.isEmpty()) {
                    Toast.makeText(SearchActivity.this, getString(R.string.no_results), Toast.LENGTH_SHORT).show();
                }
                // Set even when nothing matched, so an empty adapter replaces the earlier rows.
                lvResults.setAdapter(new ArrayAdapter<>(SearchActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves the list as it was.
            }
        });
    }

    /**
     * Returns true only if every listed permission is granted; with no arguments it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void saveContact(String name, String phone) {
        // Opens the system insert-contact screen filled with name and phone; the contact is stored
        // only if the user confirms there.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startActivity(intent);
    }

    public void shareContact(String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + phone);
        // Wrapped in a chooser so the user picks the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
