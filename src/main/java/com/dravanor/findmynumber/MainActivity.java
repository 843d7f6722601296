/*
 * Start screen that signs the user in to Firebase anonymously, asks for contact and phone-state
 * permissions, and loads an interstitial ad that shows as soon as it arrives. Each of the two
 * search buttons runs the same steps: it checks permissions, clears the first-search flag in the
 * default shared preferences, and checks connectivity. It then reads a boolean flag under
 * settings/ in the realtime database once. A true flag opens SearchActivity with a TYPE extra
 * naming the search direction, a false flag shows a DialogMessage, and a missing flag is written
 * as true without opening anything on that click.
 */
package com.dravanor.findmynumber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends Activity{
    private Button btnFindName;
    private Button btnFindNumber;
    private ProgressBar progressBar;
    private SharedPreferences pref;
    /**
     * Number of taps on the welcome view. It is a plain instance field that is not saved, so it
     * starts again at 0 for each new activity instance.
     */
    int countMe = 0;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private InterstitialAd mInterstitialAdGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call and
        // the fullscreen flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // init must run before listener, because listener uses the buttons and the preferences
        // that init binds. The permission check here only prompts at launch, and its result is
        // ignored.
        init();
        permissionContactsIsOK();
        listener();
        showAdmobInterstitial();

    }

    /**
     * Ad loading is asynchronous. The ad is shown from onAdLoaded, with no user action, while
     * every other callback only logs.
     */
    private void  showAdmobInterstitial() {

        MobileAds.initialize(this, "");
        mInterstitialAdGoogle = new InterstitialAd(this);
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        mInterstitialAdGoogle.setAdUnitId("");

        mInterstitialAdGoogle.loadAd(adRequestInterstitial);
        mInterstitialAdGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");

                // Any exception thrown by show() is caught and dropped, so a failed display does
                // not crash the activity.
                try {
                    mInterstitialAdGoogle.show();

                }catch (Exception e){

                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });

    }

    /**
     * Binds the views, loads the default preferences and sets up authentication, starting an
     * anonymous sign-in when no user is cached.
     */
    private void init() {
        pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        btnFindName = findViewById(R.id.btnNameByPhone);
        btnFindNumber = findViewById(R.id.btnNumberByName);

        progressBar = findViewById(R.id.progressBarMain);

        mAuth = FirebaseAuth.getInstance();
        //Check user already exists or not.
        if (mAuth.getCurrentUser() == null) {
            //New User
            connectAsAnonymous();
        }

        // This method is called when user authentication occurs.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // if there is no signed-in user, go for authentication again
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    //Call method for anonymous  authentication
                    connectAsAnonymous();
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);

    }

    /**
     * The completion listener is tied to this activity, and both toasts run on the main thread
     * after the sign-in task ends.
     */
    private void connectAsAnonymous() {
        // This method signs in as an anonymous user; on failure the activity is closed.
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(MainActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), "Welcome", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * The two handlers differ only in the database path and the TYPE extra. btnFindName reads
     * settings/allow_numbers and sends NAME_BY_NUMBER, while btnFindNumber reads
     * settings/allow_names and sends NUMBER_BY_NAME.
     */
    private void listener() {

        btnFindName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // permissionContactsIsOK both checks and, when something is missing, requests
                // permissions. In that case the click ends here, and the user has to tap again
                // after granting.
                if (permissionContactsIsOK()){
                    // This runs before the connectivity check, so the first-search flag is cleared
                    // even when the device is offline.
                    checkFirstTime();

                    if (!isOnline()){
                        Toast.makeText(MainActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // addListenerForSingleValueEvent reads the flag once, and the listener is
                    // dropped after onDataChange or onCancelled fires.
                    final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("settings/allow_numbers");

                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            Log.d("JDS", "=" + dataSnapshot);
                            // A missing flag is created as true, and this click only hides the
                            // progress bar. For example, on a fresh database the first tap writes
                            // true and opens nothing, and the second tap reads true and opens
                            // SearchActivity.
                            if (dataSnapshot.getValue() == null){
                                reference.setValue(true);
                                progressBar.setVisibility(View.GONE);

                            }else {
                                // A stored false reaches the else branch below and shows the
                                // we_working_on_it dialog instead of starting a search.
                                boolean allowSearching = (boolean) dataSnapshot.getValue();
                                if (dataSnapshot.getValue() != null && allowSearching) {
                                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                                    intent.putExtra("TYPE", "NAME_BY_NUMBER");
                                    startActivity(intent);

                                } else {
                                    DialogMessage dialogMessage = new DialogMessage(MainActivity.this, getString(R.string.we_working_on_it));
                                    dialogMessage.showDialog();
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                    }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A cancelled read only hides the progress bar, with no message to the
                            // user.
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }else {
                    // The toast explains why nothing happened, and the call below starts the
                    // permission request again.
                    Toast.makeText(getBaseContext(),getString(R.string.in_order_to_use_app_allow_permission), Toast.LENGTH_LONG).show();
                    permissionContactsIsOK();
                }

            }
        });
        // This follows the same flow as btnFindName, but with the allow_names flag and the
        // NUMBER_BY_NAME type.
        btnFindNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (permissionContactsIsOK()) {
                    checkFirstTime();

                    if (!isOnline()){
                        Toast.makeText(MainActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("settings/allow_names");

                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            progressBar.setVisibility(View.VISIBLE);

                            if (dataSnapshot.getValue() == null){
                                reference.setValue(true);
                                progressBar.setVisibility(View.GONE);

                            }else {
                                boolean allowSearching = (boolean) dataSnapshot.getValue();
                                if (dataSnapshot.getValue() != null && allowSearching) {
                                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                                    intent.putExtra("TYPE", "NUMBER_BY_NAME");
                                    startActivity(intent);
                                } else {
                                    // Unlike the other button, any exception from building or
                                    // showing the dialog falls back to a long toast with the same
                                    // text.
                                    try {
                                        DialogMessage dialogMessage = new DialogMessage(MainActivity.this, getString(R.string.we_working_on_it));
                                        dialogMessage.showDialog();
                                    } catch (Exception e) {
                                        Toast.makeText(getBaseContext(), getString(R.string.we_working_on_it), Toast.LENGTH_LONG).show();
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                    }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            progressBar.setVisibility(View.GONE);

                        }
                    });
                }else {
                    Toast.makeText(getBaseContext(),getString(R.string.in_order_to_use_app_allow_permission), Toast.LENGTH_LONG).show();
                    permissionContactsIsOK();
                }

            }
        });
    }

    /**
     * The key defaults to true when it is absent, so only the first call shows the loading toasts
     * and stores false. commit writes synchronously, so later calls see false straight away.
     */
    private void checkFirstTime() {
        if (pref.getBoolean("FIRST_SEARCH", true)){
            Toast.makeText(this, "LOADING DATA", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "LOADING DATA", Toast.LENGTH_SHORT).show();

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FIRST_SEARCH", false);
            editor.commit();

        }
    }

    /**
     * Returns true only when SearchActivity.hasPermissions reports both permissions granted.
     * Otherwise it starts the system request with code 1 and returns false at once, before the
     * user answers. A later call checks again and sees the outcome.
     */
    private  boolean permissionContactsIsOK(){
        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE };
        if (!SearchActivity.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Opens SettingsActivity only when both permissions are granted. Otherwise it shows the same
     * toast as the search buttons and requests the permissions again.
     */
    public void settings_onClick(View view) {
        if (permissionContactsIsOK()){
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }else {
            Toast.makeText(getBaseContext(),getString(R.string.in_order_to_use_app_allow_permission), Toast.LENGTH_LONG).show();
            permissionContactsIsOK();
        }
    }

    public void welcome_onClick(View view) {
        // tapping ten times turns on full details
        countMe++;
        // The test is for equality, so FULL_DETAILS is written only on the tenth tap. Later taps
        // write nothing, and this class never sets the flag back to false.
        if (countMe == 10){
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FULL_DETAILS", true);
            editor.commit();
        }

    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting also counts as online.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
