/*
 * Decides at launch between onboarding and the menu, and stores screen-size flags in static fields
 * for the rest of the app. The onboarding flag is read from the package-named preferences file and
 * defaults to true, so a fresh install goes to OnBoardingActivity and this activity finishes
 * without a layout. Once the flag is false, the menu's two buttons open the range exercise and the
 * options screens.
 */
package com.jallerel.vtp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.vtp.R;

/**
 * The launcher screen. On a first run it hands over to onboarding; after that it shows the menu.
 */
public class MenuActivity extends AppCompatActivity {

    /**
     * Recomputed on every onCreate that gets this far; both can be true at once.
     */
    public static boolean isTenInchTablet = false;
    public static boolean isSevenInchTablet = false;
    /**
     * Start false and are never set in this class; the sound tests switch them on to get panned
     * volumes and a generated tone.
     */
    public static boolean isStereo = false;
    public static boolean isSineWaveWanted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: 800 dp sets both tablet flags, 600 dp sets only the seven-inch flag, and 599 dp
        // sets neither.
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        isTenInchTablet = smallestWidthDp >= 720;
        isSevenInchTablet = smallestWidthDp >= 600;

        // OnBoardingActivity stores false here after its last page.
        SharedPreferences sharedPref = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A missing key counts as true, so onboarding shows until something stores false.
        if (sharedPref.getBoolean("Key_Is_On_Boarding", true)) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            // The return skips setContentView; without it the button lookups below would find no
            // views.
            finish();
            return;
        }

        setContentView(R.layout.activity_menu);
        findViewById(R.id.expandYourRangeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, ExpandYourRangeActivity.class));
            }
        });
        findViewById(R.id.optionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, OptionsActivity.class));
            }
        });
    }
}
